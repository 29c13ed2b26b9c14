/*
 * Shows a read-only summary of one establishment in a dialog. newInstance copies the needed fields
 * of an Establishment into a Serializable snapshot and stores it, with the Currency, in the
 * fragment arguments. onCreateView reads both back and binds the views, and onViewCreated fills
 * them, so the dialog rebuilds from its arguments alone. Payment method rows start hidden and are
 * shown only for recognised method names or the online flag.
 */
package com.mivirel.android.domiciliosbogota.ui.view.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivirel.android.domiciliosbogota.common.utils.StringUtils;
import com.mivirel.android.domiciliosbogota.model.common.Currency;
import com.mivirel.android.domiciliosbogota.model.establishment.Establishment;
import com.mivirel.android.limadelivery.R;

import java.io.Serializable;
import java.util.List;

public class EstablishmentMoreInfoDialog extends DialogFragment {

    @BindView(R.id.establishment_num_comments_tv)
    TextView mNumComments;
    @BindView(R.id.establishment_delivery_cost_tv)
    TextView mDeliveryCost;
    @BindView(R.id.establishment_rating_bar)
    RatingBar mRatingBar;
    @BindView(R.id.establishment_category_tv)
    TextView mCategory;
    @BindView(R.id.cash_method)
    View mCashMethod;
    @BindView(R.id.dataphone_method)
    View mDataphoneMethod;
    @BindView(R.id.sodexo_method)
    View mSodexoMethod;
    @BindView(R.id.establishment_minimum_order_cost_tv)
    TextView mMinimumCost;
    @BindView(R.id.online_method)
    View mOnlineMethod;
    @BindView(R.id.establishment_title_tv)
    TextView mEstablishmentName;
    @BindView(R.id.establishment_delivers_in_tv)
    TextView mDeliversIn;

    /**
     * Read from the arguments; stays null if the fragment was built without arguments, so
     * onViewCreated relies on newInstance having been used.
     */
    private EstablishmentDialogData dialogData;
    private Currency currency;

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read before inflation so both fields are set by the time onViewCreated
        // runs.
        if (getArguments() != null) {
            dialogData = (EstablishmentDialogData) getArguments().getSerializable("data");
            currency = (Currency) getArguments().getSerializable("currency");
        }

        // Passing false returns the view unattached; the fragment system attaches it to the dialog
        // itself.
        View view = inflater.inflate(R.layout.dialog_establishment_more_info, container,false);
        // Binding must happen here, before onViewCreated touches any of the m-prefixed view
        // fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated( View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All four rows are hidden first, whatever the layout's default, so only methods named
        // below end up visible.
        mCashMethod.setVisibility(View.GONE);
        mOnlineMethod.setVisibility(View.GONE);
        mDataphoneMethod.setVisibility(View.GONE);
        mSodexoMethod.setVisibility(View.GONE);

        // Names match exactly and case-sensitively; unknown names hit default and show nothing,
        // and duplicates just set VISIBLE again. For example, a list of "Efectivo" and "Tarjeta"
        // shows the cash and dataphone rows and leaves the online and sodexo rows hidden.
        for (String payment : dialogData.paymentMethodList) {
            switch (payment) {
                case "Efectivo":
                    mCashMethod.setVisibility(View.VISIBLE);
                    break;
                case "pago online":
                    mOnlineMethod.setVisibility(View.VISIBLE);
                    break;
                case "Tarjeta":
                    mDataphoneMethod.setVisibility(View.VISIBLE);
                    break;
                case "Bonos":
                    mSodexoMethod.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        // The online row also appears when hasOnlinePayment was true, even if "pago online" is not
        // in the list.
        if (dialogData.isOnline) {
            mOnlineMethod.setVisibility(View.VISIBLE);
        }

        mNumComments.setVisibility(View.VISIBLE);
        mNumComments.setText(getString(R.string.num_comments_format, dialogData.numComments));

        mCategory.setText(dialogData.category);

        mDeliversIn.setText(getString(R.string.delivery_in_format, dialogData.deliversIn));

        // Only the minimum cost is formatted with the currency; deliveryCost below is already a
        // String and is shown as-is.
        mMinimumCost.setText(StringUtils.formatPrice(dialogData.minimumCost, currency));

        mDeliveryCost.setText(dialogData.deliveryCost);

        mEstablishmentName.setText(dialogData.name);
        mRatingBar.setRating(dialogData.rating);

    }

    /**
     * dismissAllowingStateLoss lets a click that arrives after the state was saved close the
     * dialog without throwing.
     */
    @OnClick(R.id.close_dialog)
    void onCloseDialog() {
        dismissAllowingStateLoss();
    }


    /**
     * The "data" and "currency" keys must match the ones onCreateView reads back.
     */
    public static EstablishmentMoreInfoDialog newInstance(Establishment establishment, Currency currency) {
        EstablishmentDialogData data = createDialogData(establishment);
        EstablishmentMoreInfoDialog fragment = new EstablishmentMoreInfoDialog();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putSerializable("currency", currency);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments follow the constructor order; the delivery cost comes from getBaseDeliveryFunction
     * and the comment count from getRatingQuantity.
     */
    private static EstablishmentDialogData createDialogData(Establishment establishment) {
        return new EstablishmentDialogData(establishment.getPaymentMethodsStringList(), establishment.getMinimumOrderCost(),
                establishment.getDeliveryTime(), establishment.getBaseDeliveryFunction(), establishment.getMainCategory(),
                establishment.getRating(), establishment.getRatingQuantity(), establishment.getName(), establishment.hasOnlinePayment());
    }

    /**
     * Immutable snapshot that implements Serializable so it can be stored in the arguments Bundle;
     * the outer class reads its private fields directly.
     */
    public static class EstablishmentDialogData implements Serializable{
        private final List<String> paymentMethodList;
        private final double minimumCost;
        private final int deliversIn;
        private final String deliveryCost;
        private final String category;
        private final float rating;
        private final int numComments;
        private final String name;
        private final boolean isOnline;

        /**
         * Order matters: deliversIn and numComments are both int and deliveryCost and category are
         * both String, so swapped arguments would still compile but show the wrong text.
         */
        EstablishmentDialogData(List<String> paymentMethodList, double minimumCost, int deliversIn, String deliveryCost, String category, float rating, int numComments, String name, boolean isOnline) {
            this.paymentMethodList = paymentMethodList;
            this.minimumCost = minimumCost;
            this.deliversIn = deliversIn;
            this.deliveryCost = deliveryCost;
            this.category = category;
            this.rating = rating;
            this.numComments = numComments;
            this.name = name;
            this.isOnline = isOnline;
        }
    }
}
