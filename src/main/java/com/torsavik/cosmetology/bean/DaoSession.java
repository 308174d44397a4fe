/*
 * Builds one DAO per entity from the configs that DaoMaster registered, then keys each DAO by its
 * entity class so the inherited generic calls can find it.
 */
package com.torsavik.cosmetology.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding one DAO per entity (DevicesBean, DeviceDataBean). Entities are inserted,
 * updated, deleted and queried through the generic methods of AbstractDaoSession.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig devicesBeanDaoConfig;
    private final DaoConfig deviceDataBeanDaoConfig;

    private final DevicesBeanDao devicesBeanDao;
    private final DeviceDataBeanDao deviceDataBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so the identity scope set up on the next line belongs to this
        // session only and not to the master's shared map.
        devicesBeanDaoConfig = daoConfigMap.get(DevicesBeanDao.class).clone();
        devicesBeanDaoConfig.initIdentityScope(type);

        deviceDataBeanDaoConfig = daoConfigMap.get(DeviceDataBeanDao.class).clone();
        deviceDataBeanDaoConfig.initIdentityScope(type);

        devicesBeanDao = new DevicesBeanDao(devicesBeanDaoConfig, this);
        deviceDataBeanDao = new DeviceDataBeanDao(deviceDataBeanDaoConfig, this);

        // The entity class is the lookup key for the inherited methods; an entity type not
        // registered here cannot be handled through the session.
        registerDao(DevicesBean.class, devicesBeanDao);
        registerDao(DeviceDataBean.class, deviceDataBeanDao);
    }
}
