/*
 * Declares what a saved-addresses screen must offer its presenter: showing the list or its empty
 * states, loading and refresh indicators, messages, permission requests, and adding a new address
 * or replacing one at a given list index.
 */
package com.mivirel.android.domiciliosbogota.ui.mvp.address;

import android.app.Activity;

import com.mivirel.android.domiciliosbogota.domain.constants.Permission;
import com.mivirel.android.domiciliosbogota.model.address.UserAddress;
import com.mivirel.android.domiciliosbogota.ui.mvp.common.DeliveryView;

import java.util.List;

public interface ProfileAddressListView extends DeliveryView {

    Activity getContextActivity();

    void requestPermission(Permission permission);

    void showAddresses(List<UserAddress> result);

    void showEmptyView();

    void showNoAddresses();

    void hideRefreshing();

    void showMessage(String message);

    void showLoading();

    void hideLoading();

    void addAddressToList(UserAddress address);

    void updateAddress(int index, UserAddress address);
}
