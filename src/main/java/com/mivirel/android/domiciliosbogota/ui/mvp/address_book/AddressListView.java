/*
 * Extends the profile address list screen with address-book actions: opening an address's details
 * by id, opening the address picker, and renaming the entry at a list position. The inherited
 * methods it redeclares keep their signatures.
 */
package com.mivirel.android.domiciliosbogota.ui.mvp.address_book;

import android.app.Activity;

import com.mivirel.android.domiciliosbogota.domain.constants.Permission;
import com.mivirel.android.domiciliosbogota.ui.mvp.address.ProfileAddressListView;

public interface AddressListView extends ProfileAddressListView {

    @Override
    void requestPermission(Permission permission);

    @Override
    void showNoAddresses();

    @Override
    Activity getContextActivity();

    @Override
    void showEmptyView();

    void showAddressDetails(String userAddressId);

    void showAddressPicker();

    void renameAddress(int position, String currentName);

    @Override
    void showLoading();
}
