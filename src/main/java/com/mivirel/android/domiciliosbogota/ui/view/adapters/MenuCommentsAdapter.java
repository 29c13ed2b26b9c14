/*
 * Feeds a RecyclerView from one mixed list of UserMessage objects: a summary header at position 0,
 * then the user comments, then a loading row at the end. The constructor inserts the two marker
 * items into the caller's list. getItemViewType tells the items apart by runtime class, and the
 * create and bind methods pick the matching holder. appendMessages swaps the trailing loading row
 * for each new page of comments.
 */
package com.mivirel.android.domiciliosbogota.ui.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivirel.android.domiciliosbogota.common.utils.DateFormatUtils;
import com.mivirel.android.domiciliosbogota.common.utils.ImageUtils;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.comments.RatingCategory;
import com.mivirel.android.domiciliosbogota.model.establishment.menu.comments.UserMessage;
import com.mivirel.android.domiciliosbogota.ui.view.common.DeliveryFragment;
import com.mivirel.android.limadelivery.R;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.List;

public class MenuCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are returned by getItemViewType and passed back to onCreateViewHolder; any
     * value other than 0 or 1 yields a loading row.
     */
    private static final int SUMMARY_VIEW = 0;
    private static final int MESSAGE_VIEW = 1;
    private static final int LOADER_VIEW = 2;

    private final float averageRating;
    private final int totalComments;
    /**
     * This is the caller's list itself; it also holds the summary marker and, until an empty page
     * arrives, the loading marker.
     */
    private List<UserMessage> messages;
    private List<RatingCategory> ratingCategories;
    private final DeliveryFragment fragment;
    /**
     * The same loading marker instance is removed and re-added by appendMessages as the last row.
     */
    private UserMessageLoad loadingItem;

    public MenuCommentsAdapter(List<UserMessage> messages, int totalComments, float averageRating, List<RatingCategory> ratingCategories,
                               DeliveryFragment fragment) {
        this.messages = messages;
        this.totalComments = totalComments;
        this.averageRating = averageRating;
        this.fragment = fragment;
        this.ratingCategories = ratingCategories;
        loadingItem = new UserMessageLoad();
        // Mutates the caller's list: a list of 2 comments becomes size 4, with the summary at
        // index 0 and the loader at index 3. The list must be non-null and modifiable, or these
        // calls throw.
        this.messages.add(0, new CommentsSummary());
        this.messages.add(loadingItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout with attachToRoot false, because the RecyclerView adds
        // the row itself.
        return viewType == SUMMARY_VIEW
                ?    new SummaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_menu_comments_header, parent, false))
                : viewType == MESSAGE_VIEW
                    ? new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_menu_comments, parent, false))
                    : new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progress_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case SUMMARY_VIEW:
                final SummaryViewHolder summaryViewHolder = (SummaryViewHolder) holder;
                summaryViewHolder.bind();
                break;
            case MESSAGE_VIEW:
                final MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                // Message rows read the same list index, which works because the summary and
                // loader occupy their own positions in that list.
                messageViewHolder.bind(messages.get(position));
            break;
            case LOADER_VIEW:
                ((LoadingViewHolder) holder).show();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: both markers extend UserMessage, so testing UserMessage
        // first would classify the summary and loader as comments.
        if (messages.get(position) instanceof CommentsSummary) {
            return SUMMARY_VIEW;
        } else if (messages.get(position) instanceof UserMessageLoad) {
            return LOADER_VIEW;
        } else if (messages.get(position) instanceof UserMessage) {
            return MESSAGE_VIEW;
        }
        // Only a null entry reaches this line, since null fails every instanceof check.
        throw new IllegalArgumentException("Invalid view type");
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public void appendMessages(List<UserMessage> newMessages) {
        // Assumes the last entry is the loading marker and removes it before adding the page.
        final int loadingIndex = messages.size() - 1;
        if (loadingIndex >= 0) messages.remove(loadingIndex);
        // An empty page drops the loader without re-adding it. With [summary, c1, c2, loader], the
        // loader is removed at index 3 and the range from 3 on is refreshed.
        if (newMessages.size() == 0) {
            notifyItemRemoved(loadingIndex);
            notifyItemRangeChanged(loadingIndex, messages.size());
        } else {
            // Worked case: [summary, c1, c2, loader] plus 2 new comments. After the removal
            // initialSize is 3, the new comments land at 3 and 4, and the loader is re-added at 5.
            final int initialSize = getItemCount();
            messages.addAll(newMessages);
            notifyItemRangeInserted(initialSize, newMessages.size());
            messages.add(loadingItem);
            notifyItemInserted(messages.size() - 1);
        }
    }

    /**
     * SUMMARY HOLDER
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.menu_rating_categories_container)
        ViewGroup mRatingCategoriesContainer;
        @BindView(R.id.menu_general_rating_tv)
        TextView mGeneralRatingText;
        @BindView(R.id.menu_general_rating_description_tv)
        TextView mGeneralRatingDescription;
        @BindView(R.id.menu_general_rating_bar)
        RatingBar mGeneralRatingBar;

        SummaryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind() {
            // Clearing first matters because a recycled header would otherwise keep the old
            // category rows, and bindCategories would append duplicates.
            mRatingCategoriesContainer.removeAllViews();
            mGeneralRatingBar.setRating(averageRating);
            // String.valueOf on a float keeps a decimal, e.g. 4.5 gives "4.5" and 4 gives "4.0".
            mGeneralRatingText.setText(String.valueOf(averageRating));
            // The description uses the totalComments passed to the constructor, not the size of
            // the list.
            mGeneralRatingDescription.setText(fragment.getString(R.string.rating_based_on_comments, totalComments));
            bindCategories();
        }

        private void bindCategories() {
            for (RatingCategory ratingCategory : ratingCategories) {
                // Each category gets a freshly inflated row with no parent, which is then added to
                // the container; rows are rebuilt on every bind rather than reused.
                final View categoryContainer = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_item_rating_single_category, null, false);
                final TextView categoryName = ButterKnife.findById(categoryContainer, R.id.rating_name_tv);
                final TextView categoryNumber = ButterKnife.findById(categoryContainer, R.id.rating_number_tv);
                categoryName.setText(ratingCategory.getTitle());
                categoryNumber.setText(String.valueOf(ratingCategory.getRating()));
                mRatingCategoriesContainer.addView(categoryContainer);
            }
        }
    }

    /**
     * COMMENTS SUMMARY DATA
     */
    private class CommentsSummary extends UserMessage {}

    /**
     * Dummy object representing the loading item
     */
    private class UserMessageLoad extends UserMessage { }

    /**
     * LOADING HOLDER
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.loading_progress)
        ProgressBar mProgressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void show() {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MESSAGE HOLDER
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.menu_comment_content_tv)
        TextView mCommentContent;
        @BindView(R.id.menu_comment_response_user_name_tv)
        TextView mResponseNameContent;
        @BindView(R.id.menu_comment_response_content_tv)
        TextView mResponseContent;
        @BindView(R.id.menu_comment_user_rating)
        RatingBar mUserRating;
        @BindView(R.id.menu_comment_number_of_orders_tv)
        TextView mNumberOfOrders;
        @BindView(R.id.menu_comment_avatar_iv)
        CircularImageView mUserImage;
        @BindView(R.id.menu_comment_user_name_tv)
        TextView mUserName;
        @BindView(R.id.menu_comment_date_since)
        TextView mDateSinceComment;
        @BindView(R.id.menu_comment_response_container)
        View mResponseContainer;

        MessageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(UserMessage item) {
            // Passes a placeholder avatar drawable, and null as the last argument, to the shared
            // image loader.
            ImageUtils.loadImageWithPlaceholder(mUserImage, item.getImage(), R.drawable.ic_avatar_placeholder, null);
            mUserName.setText(item.getUsername());
            mUserRating.setRating(item.getRating());
            mCommentContent.setText(item.getComment());
            // bindComment and bindResponse set visibility both ways because a recycled holder may
            // still show the previous comment's state.
            bindComment(item);
            bindDate(item);
            bindOrders(item);
            bindResponse(item);
        }

        private void bindResponse(final UserMessage item) {
            // The reply block shows only when a response object exists; its name and comment fill
            // the two reply fields.
            if (item.getResponse() != null) {
                mResponseContainer.setVisibility(View.VISIBLE);
                mResponseNameContent.setText(item.getResponse().getName());
                mResponseContent.setText(item.getResponse().getComment());
            } else mResponseContainer.setVisibility(View.GONE);
        }

        private void bindOrders(UserMessage item) {
            // Only exactly 1 order uses the singular string; 0, or 2 and more, use the plural one,
            // e.g. 3 fills the plural format with 3.
            final int numberOfOrdersRes = item.getNumberOfOrders() == 1
                    ? R.string.number_of_orders_singular_format
                    : R.string.number_of_orders_plural_format;
            mNumberOfOrders.setText(fragment.getString(numberOfOrdersRes, item.getNumberOfOrders()));
        }

        private void bindDate(UserMessage item) {
            // A result of 0 shows the today string; 1 uses the singular format and any other
            // count, such as 5, the plural format filled with that number.
            final int daysSinceComment = DateFormatUtils.daysSince(item.getCommentDate());
            final int daysSinceCommentRes = daysSinceComment == 1
                    ? R.string.days_ago_singular_format
                    : R.string.days_ago_plural_format;
            if (daysSinceComment == 0)
                mDateSinceComment.setText(fragment.getString(R.string.today_format));
            else
                mDateSinceComment.setText(fragment.getString(daysSinceCommentRes, daysSinceComment));
        }

        private void bindComment(UserMessage item) {
            // A comment that is blank after trimming, like "  ", hides the text view; getComment
            // must not return null here.
            if (item.getComment().trim().isEmpty())
                mCommentContent.setVisibility(View.GONE);
            else mCommentContent.setVisibility(View.VISIBLE);
        }

    }

}
