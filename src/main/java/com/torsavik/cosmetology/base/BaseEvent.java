package com.torsavik.cosmetology.base;

/**
 * Common supertype of the events that BaseActivity.postEventMessage and postStickyEventMessage
 * accept. It carries no data of its own.
 */
public class BaseEvent {
}
