/*
 * Presents a poll as two RadioGroups filled from lists of PollValues and reports the chosen id to
 * a PollSelected listener. The caller creates it with newInstance, then sets both lists and the
 * listener before the view is created, because onViewCreated builds the buttons from the lists.
 * onCheckedChanged keeps the two groups mutually exclusive, so when sending, at most one option is
 * checked across both columns.
 */
package com.mivirel.android.domiciliosbogota.ui.view.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivirel.android.domiciliosbogota.model.dto.post_delivery.poll.PollValues;
import com.mivirel.android.limadelivery.R;

import java.util.List;

public class PollDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
    private List<PollValues> firstValues;
    private List<PollValues> secondValues;
    @BindView(R.id.radio_group_first_column)
    RadioGroup mFirstRd;
    @BindView(R.id.radio_group_second_column)
    RadioGroup mSecondRd;
    @BindView(R.id.btn_send_poll)
    Button mSendBtn;

    private PollSelected listener;

    public static PollDialog newInstance() {
        return new PollDialog();
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container this inflate overload attaches the view to it; binding must
        // come before populateOptions uses the groups.
        View view = inflater.inflate(R.layout.dialog_poll, container);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated( View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Options are added before the listeners are set, so checking the first option does not
        // trigger clearing of the second group.
        populateOptions();
        mFirstRd.setOnCheckedChangeListener(this);
        mSecondRd.setOnCheckedChangeListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }


    public void setFirstValues(List<PollValues> firstValues) {
        this.firstValues = firstValues;
    }

    public void setSecondValues(List<PollValues> secondValues) {
        this.secondValues = secondValues;
    }

    /**
     * Each button takes its PollValues id, so the listener receives the option's own id; ids
     * should be distinct across both lists and not -1. An empty firstValues throws at get(0), and
     * a list that was never set throws on iteration.
     */
    public void populateOptions() {
        RadioButton rdButton;

        for (PollValues t : firstValues) {
            rdButton = new RadioButton(getContext());
            rdButton.setId(t.getId());
            // Each checked button added to the group replaces the previous one as its selection,
            // so the loop ends with the last option checked; the check call below then moves the
            // selection to the first.
            rdButton.setChecked(true);
            rdButton.setText(t.getValue());
            mFirstRd.addView(rdButton);
        }
        mFirstRd.check(firstValues.get(0).getId());

        for (PollValues t : secondValues) {
            rdButton = new RadioButton(getContext());
            rdButton.setId(t.getId());
            rdButton.setText(t.getValue());
            mSecondRd.addView(rdButton);
        }
    }

    @OnClick(R.id.btn_send_poll)
    void sendPoll() {
        int id;
        // The first column wins if anything is checked there; otherwise the second column's id is
        // used, which is -1 if neither group has a selection.
        if(mFirstRd.getCheckedRadioButtonId() != -1){
           id = mFirstRd.getCheckedRadioButtonId();
        }else{
             id = mSecondRd.getCheckedRadioButtonId();
        }
        // The listener must have been set through setPollSelectedListener, or this call throws.
        listener.onPollSelected(id);
        dismiss();
    }

    public interface PollSelected {
        void onPollSelected(int poll);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The listener is removed around clearCheck so clearing the other group does not re-enter
        // this method, and the != -1 guard ignores callbacks caused by clearing. Example: picking
        // an option in the second column clears the first, so sendPoll then returns the second
        // column's id.
        if (group == mFirstRd && group.getCheckedRadioButtonId() != -1) {
            mSecondRd.setOnCheckedChangeListener(null);
            mSecondRd.clearCheck();
            mSecondRd.setOnCheckedChangeListener(this);
        } else if (group == mSecondRd && group.getCheckedRadioButtonId() != -1) {
            mFirstRd.setOnCheckedChangeListener(null);
            mFirstRd.clearCheck();
            mFirstRd.setOnCheckedChangeListener(this);
        }
    }

    public void setPollSelectedListener( PollSelected listener) {
        this.listener = listener;
    }
}
