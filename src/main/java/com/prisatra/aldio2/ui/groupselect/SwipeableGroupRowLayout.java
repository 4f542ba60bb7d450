/*
 * Row view for a group entry, built on SwipeLayout. onFinishInflate looks up the child views.
 * bindView then sets their visibility and checked state from the entry's mandatory, secondary,
 * talk and listen flags, and installs click and check listeners tied to that entry. These
 * listeners forward user actions to one optional SwipeableGroupRowLayoutListener, set or cleared
 * with the add and remove methods.
 */
package com.prisatra.aldio2.ui.groupselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisatra.aldio2.databinding.ListviewGroupRowSwipeBinding;
import com.prisatra.aldio2.ui.SwipeLayout;
import com.prisatra.aldiov2engine.base.GroupEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SwipeableGroupRowLayout extends SwipeLayout {

    /**
     * Receives the row's user actions; each call passes the row so the receiver can tell which one
     * fired.
     */
    public interface SwipeableGroupRowLayoutListener {
        void onCheckedChangeListen(SwipeableGroupRowLayout layout, boolean isCheck);
        void onClickReset(SwipeableGroupRowLayout layout);
        void onClickSecondary(SwipeableGroupRowLayout layout);
    }

    TextView displayName;
    TextView lastAccessTime;
    AppCompatImageView primaryGroup;
    Switch subscribed;
    Switch subscribedMandatory;
    ImageButton secondaryView;
    TextView resetView;
    AppCompatImageView icon;
    AppCompatImageView alertIcon;
    AppCompatImageView authorizationFailedIcon;

    @Nullable
    private SwipeableGroupRowLayoutListener listener = null;

    public SwipeableGroupRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after inflation has finished, so the child views exist to bind.
        ListviewGroupRowSwipeBinding binding = ListviewGroupRowSwipeBinding.bind(this);

        displayName = binding.displayName;
        lastAccessTime = binding.lastAccessTime;
        primaryGroup = binding.primaryGroup;
        subscribed = binding.subscribed;
        subscribedMandatory = binding.subscribedMandatory;
        secondaryView = binding.secondary;
        resetView = binding.reset;
        icon = binding.icon;
        alertIcon = binding.alertIcon;
        authorizationFailedIcon = binding.authorizationFailedIcon;
    }

    public void bindView(GroupEntry entry, boolean isPrimary) {
        // A mandatory entry shows a separate switch instead, checked and not clickable.
        if (entry.mandatory) {
            subscribed.setVisibility(View.GONE);
            subscribedMandatory.setVisibility(View.VISIBLE);
            subscribedMandatory.setChecked(true);
            subscribedMandatory.setClickable(false);
        } else {
            subscribed.setVisibility(View.VISIBLE);
            subscribedMandatory.setVisibility(View.GONE);
        }

        // A secondary entry shows the icon and the reset action instead of the secondary action,
        // and its switch is checked.
        if (entry.secondary) {
            icon.setVisibility(View.VISIBLE);
            secondaryView.setVisibility(View.GONE);
            resetView.setVisibility(View.VISIBLE);
            subscribed.setChecked(true);
        } else {
            icon.setVisibility(View.GONE);
            secondaryView.setVisibility(View.VISIBLE);
            resetView.setVisibility(View.GONE);
        }

        // Every bindView installs new listeners that capture this entry, so a reused row reports
        // against the latest entry bound to it.
        subscribed.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Talk グループの場合は、常に ON
            // Secondary or Mandatory の場合は、常に ON を維持する
            if (entry.talk || entry.mandatory || entry.secondary) {
                subscribed.setChecked(true);
                return;
            }

            if (listener != null) {
                listener.onCheckedChangeListen(this, isChecked);
            }
        });

        secondaryView.setOnClickListener(v -> {
            // Tapping the secondary action on an entry that is already secondary calls close() and
            // does not notify; reset below does the reverse check.
            if (entry.secondary) {
                close();
                return;
            }

            if (listener != null) {
                listener.onClickSecondary(this);
            }
        });

        resetView.setOnClickListener(v -> {
            if (!entry.secondary) {
                close();
                return;
            }

            if (listener != null) {
                listener.onClickReset(this);
            }
        });

        // 表示名設定
        displayName.setText(entry.displayName);

        // 最終アクセス日の設定
        if (entry.lastAccessTime == 0) {
            lastAccessTime.setText("");
        } else {
            // lastAccessTime is treated as milliseconds by Date and shown as a 24-hour time of day
            // in the default time zone; a value of 0 leaves the label empty.
            SimpleDateFormat sd = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            lastAccessTime.setText(sd.format(new Date(entry.lastAccessTime)));
        }

        // Talk グループの場合は表示
        if (isPrimary) {
            // The marker shows only when isPrimary is false and entry.talk is true; a talk entry
            // bound with isPrimary true stays hidden.
            primaryGroup.setVisibility(View.INVISIBLE);
        } else if (entry.talk) {
            primaryGroup.setVisibility(View.VISIBLE);
        } else {
            primaryGroup.setVisibility(View.INVISIBLE);
        }

        // The switch shows on when the entry is either talking or listening.
        if (!entry.talk && !entry.listen) {
            subscribed.setChecked(false);
        } else {
            subscribed.setChecked(true);
        }
    }

    public void addSwipeableGroupRowLayoutListener(SwipeableGroupRowLayoutListener listener) {
        // Replaces any listener set earlier.
        this.listener = listener;
    }

    public void removeSwipeableGroupRowLayoutListener() {
        this.listener = null;
    }

    public void showAlertIcon(boolean isAlert) {
        // The off state uses GONE, so the icon takes no space in the row.
        if (isAlert) {
            alertIcon.setVisibility(View.VISIBLE);
        } else {
            alertIcon.setVisibility(View.GONE);
        }
    }

    public void showAuthorizationFailedIcon(boolean isAuthorizationFailed) {
        if (isAuthorizationFailed) {
            authorizationFailedIcon.setVisibility(View.VISIBLE);
        } else {
            authorizationFailedIcon.setVisibility(View.GONE);
        }
    }
}
