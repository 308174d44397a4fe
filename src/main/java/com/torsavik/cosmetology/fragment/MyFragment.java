package com.torsavik.cosmetology.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.CustomerServiceActivity;
import com.torsavik.cosmetology.activity.DevicesListActivity;
import com.torsavik.cosmetology.activity.HelpActivity;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.UpdateInfoActivity;
import com.torsavik.cosmetology.utils.SPUtils;

/**
 * My page, the second tab of MainActivity, shown only while logged in: the logged-in phone number
 * and the entries to the profile, my devices, customer service, help and logging out.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * The page the devices page also shows in its agreement dialog; opened in image mode.
     */
    private static final String HELP_URL = "https://app.example/doc/image/first-login.html";

    private View view;
    private TextView tvPhone;

    /**
     * MainActivity passes null; the page needs no argument.
     */
    public static MyFragment newInstance(String param) {
        return new MyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        tvPhone = view.findViewById(R.id.tv_phone);
        view.findViewById(R.id.ll_my_info).setOnClickListener(this);
        view.findViewById(R.id.ll_my_devices).setOnClickListener(this);
        view.findViewById(R.id.ll_customer_service).setOnClickListener(this);
        view.findViewById(R.id.ll_my_help).setOnClickListener(this);
        view.findViewById(R.id.tv_logout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume: the page is built before the user logs in, and the account may
        // have been cancelled on the profile screen meanwhile.
        tvPhone.setText((String) SPUtils.get(getContext(), "phone", ""));
        if (((String) SPUtils.get(getContext(), "", "")).isEmpty()) {
            // Without a login my page is not shown (see MainActivity); go back to the devices tab.
            ((MainActivity) getActivity()).selectItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_info:
                UpdateInfoActivity.launch(getContext());
                break;
            case R.id.ll_my_devices:
                DevicesListActivity.launch(getContext());
                break;
            case R.id.ll_customer_service:
                startActivity(new Intent(getContext(), CustomerServiceActivity.class));
                break;
            case R.id.ll_my_help:
                HelpActivity.launchImage(getContext(), HELP_URL);
                break;
            case R.id.tv_logout:
                logout();
                break;
        }
    }

    /**
     * Forgets the login (the same SPUtils keys LoginActivity writes) and returns to the devices tab.
     */
    private void logout() {
        SPUtils.put(getContext(), "", "");
        SPUtils.put(getContext(), "phone", "");
        tvPhone.setText("");
        Toast.makeText(getContext(), R.string.logout_success, Toast.LENGTH_SHORT).show();
        ((MainActivity) getActivity()).selectItem(0);
    }
}
