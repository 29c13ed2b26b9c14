/*
 * Declares the new-address form screen, including toggling the save action, saving, reporting
 * success or error, hiding progress, clearing the form, closing, and requesting permissions.
 */
package com.mivirel.android.domiciliosbogota.ui.mvp.address;

import android.app.Activity;

import com.mivirel.android.domiciliosbogota.domain.constants.Permission;
import com.mivirel.android.domiciliosbogota.ui.mvp.common.DeliveryView;

public interface ProfileNewAddressView extends DeliveryView {

    void setSaveEnabled(Boolean enabled);

    void saveAddress();

    void closeScreen();

    void requestPermission(Permission permission);

    Activity getContextActivity();

    void showAddressSaved();

    void showSaveError();

    void hideProgress();

    void clearForm();
}
