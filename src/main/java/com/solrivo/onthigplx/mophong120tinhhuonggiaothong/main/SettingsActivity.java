/*
 * Builds the settings screen and keeps its controls in step with stored preferences: theme (dark
 * or light), font size, three display switches, a daily reminder switch and time, and a link to
 * the paid upgrade. onCreate runs the steps in a fixed order: it records the font size, binds
 * views, paints their current state from Preferences, and only then attaches listeners, so
 * painting the initial state fires no listener. From then on each control writes its own
 * preference key as the user changes it. A theme change or a changed font size sends the user back
 * to MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of a plain back step.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.xw.repo.BubbleSeekBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.DownloadUtil;
import app.common.Preferences;
import scheduler.AlarmScheduler;

public class SettingsActivity extends BaseActivity {
    private FrameLayout backButton;
    private CustomTextView lightText;
    private CustomTextView darkText;
    private RelativeLayout darkLayout;
    private RelativeLayout lightLayout;
    private ImageView darkCheck;
    private ImageView lightCheck;
    private BubbleSeekBar fontSeekBar;
    private RelativeLayout showScoreLayout;
    private RelativeLayout showScoreSpaceLayout;
    private RelativeLayout showDetailLayout;
    private RelativeLayout reminderLayout;
    private SwitchCompat showScoreSwitch;
    private SwitchCompat showScoreSpaceSwitch;
    private SwitchCompat showDetailSwitch;
    private SwitchCompat reminderSwitch;
    private CustomTextView timeText;
    private RelativeLayout proLayout;
    private CustomTextView featureText;

    /**
     * Font size read from preferences when the screen opens; onBackPressed compares the current
     * value against it. The -1 start value is replaced in onCreate before any listener can change
     * the preference.
     */
    private int savedFontSize = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        bannerEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // Must run before any listener is attached, so it records the size as it was on entry.
        // Example: opened at 2 and left at 4, onBackPressed sees 4 != 2 and relaunches
        // MainActivity.
        captureFontSize();
        bindViews();
        // Called before setupListeners, so the setProgress and setChecked calls inside it do not
        // trigger the listeners' preference writes or colour changes.
        refreshState();
        setupListeners();
        // A native ad is loaded only if all three checks pass: the user is not pro, ads are
        // enabled, and AdHelper allows one now. Otherwise the container is hidden. In both
        // branches a missing container is skipped.
        if (!AdHelper.isPro(this) && AdHelper.adsEnabled && AdHelper.shouldShowAd(this)) {
            View adContainer = findViewById(R.id.container_ads_native);
            // The cast uses the platform android.widget.RelativeLayout, not the com.rey.material
            // RelativeLayout imported for the settings rows.
            if (adContainer != null) loadNativeAd((android.widget.RelativeLayout) adContainer);
        } else {
            View adContainer = findViewById(R.id.container_ads_native);
            if (adContainer != null) adContainer.setVisibility(View.GONE);
        }
    }

    // Walks the view tree and re-applies the font size to every CustomTextView
    private void updateTextViews(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            // ViewGroup is tested first, so any container is searched rather than refreshed.
            // refreshTextSize is called only on CustomTextView children that are not ViewGroups.
            if (child instanceof ViewGroup) {
                updateTextViews((ViewGroup) child);
            } else if (child instanceof CustomTextView) {
                ((CustomTextView) child).refreshTextSize();
            }
        }
    }

    private void setupListeners() {
        // Stores the bar's value under "font_setting_size", the same key that refreshState reads
        // and onBackPressed compares against savedFontSize.
        fontSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            // This callback and getProgressOnFinally below both store the new progress and re-apply
            // sizes, so the preference and the visible text stay in step with the bar. The
            // action-up callback does nothing.
            @Override public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // The new value is written before the view walk, so the preference already holds
                // it when the CustomTextViews are refreshed.
                Preferences.putInt("font_setting_size", progress);
                updateTextViews(findViewById(R.id.rltMain_content));
            }
            @Override public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {}
            @Override public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                Preferences.putInt("font_setting_size", progress);
                updateTextViews(findViewById(R.id.rltMain_content));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onBackPressed(); }
        });

        // Opens a confirm dialog. Cancel does nothing. OK first shows an interstitial, and the
        // theme change runs in its close callback, so the change waits until the ad is dismissed
        // or skipped.
        darkLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new DialogBuilder.Builder(SettingsActivity.this)
                        .setTitle("Thay đổi chế độ ban đêm")
                        .setMessage("Bạn có muốn thay đổi thành chế độ nền tối để sử dụng không?")
                        .setNegativeText(getString(R.string.text_cancel))
                        .setPositiveText(getString(R.string.text_ok))
                        .onNegative(new DialogBuilder.ConfirmListener() {
                            @Override public void onClick() {}
                        })
                        .onPositive(new DialogBuilder.ConfirmListener() {
                            @Override public void onClick() {
                                showInterstitial(new AdCloseCallback() {
                                    // adWasShown tells apart a real ad from a skipped one. Only a
                                    // real ad is counted, in the last step.
                                    @Override public void onResult(boolean adWasShown) {
                                        Preferences.setDarkMode(true);
                                        // Reads the flag back instead of assuming true, so the
                                        // check marks and colours match what Preferences actually
                                        // stores. Both branches paint the same four views with
                                        // selected or normal colours, in mirrored roles.
                                        if (Preferences.isDarkMode()) {
                                            darkCheck.setImageResource(R.drawable.ic_settting_check);
                                            darkCheck.setColorFilter(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_selected));
                                            darkText.setTextColor(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_selected));
                                            lightCheck.setImageResource(R.drawable.ic_uncheck);
                                            lightCheck.setColorFilter(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_normal));
                                            lightText.setTextColor(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_text_item_setting));
                                        } else {
                                            lightCheck.setImageResource(R.drawable.ic_settting_check);
                                            lightCheck.setColorFilter(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_selected));
                                            lightText.setTextColor(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_selected));
                                            darkCheck.setImageResource(R.drawable.ic_uncheck);
                                            darkCheck.setColorFilter(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_normal));
                                            darkText.setTextColor(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_text_item_setting));
                                        }
                                        // CLEAR_TOP drops the activities above an existing
                                        // MainActivity in the task, so the screens shown next are
                                        // built fresh under the new theme.
                                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        if (adWasShown) countAdShow();
                                    }
                                });
                            }
                        }).show();
            }
        });

        // Mirror of the dark-mode row: same dialog flow and ad gate, but it stores false before
        // repainting and relaunching MainActivity.
        lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogBuilder.Builder(SettingsActivity.this)
                        .setTitle("Thay đổi chế độ ban ngày")
                        .setMessage("Bạn có muốn thay đổi thành chế độ ban ngày để sử dụng không?")
                        .setNegativeText(getString(R.string.text_cancel))
                        .setPositiveText(getString(R.string.text_ok))
                        .onNegative(new DialogBuilder.ConfirmListener() {
                            @Override public void onClick() {}
                        })
                        .onPositive(new DialogBuilder.ConfirmListener() {
                            @Override public void onClick() {
                                showInterstitial(new AdCloseCallback() {
                                    @Override public void onResult(boolean adWasShown) {
                                        Preferences.setDarkMode(false);
                                        // Reads the stored flag back, as in the dark handler, so
                                        // the repainted rows reflect the saved value rather than
                                        // the value just passed.
                                        if (Preferences.isDarkMode()) {
                                            darkCheck.setImageResource(R.drawable.ic_settting_check);
                                            darkCheck.setColorFilter(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_selected));
                                            darkText.setTextColor(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_selected));
                                            lightCheck.setImageResource(R.drawable.ic_uncheck);
                                            lightCheck.setColorFilter(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_normal));
                                            lightText.setTextColor(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_text_item_setting));
                                        } else {
                                            lightCheck.setImageResource(R.drawable.ic_settting_check);
                                            lightCheck.setColorFilter(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_selected));
                                            lightText.setTextColor(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_selected));
                                            darkCheck.setImageResource(R.drawable.ic_uncheck);
                                            darkCheck.setColorFilter(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_control_normal));
                                            darkText.setTextColor(DownloadUtil.resolveThemeAttr(SettingsActivity.this, R.attr.color_text_item_setting));
                                        }
                                        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        if (adWasShown) countAdShow();
                                    }
                                });
                            }
                        })
                        .show();
            }
        });

        // Each of these four switches writes its own boolean key. CompoundButton calls this
        // listener only when the checked state actually changes.
        showScoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Preferences.putBoolean("show_score", isChecked);
            }
        });

        showScoreSpaceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Preferences.putBoolean("show_score_space", isChecked);
            }
        });

        showDetailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Preferences.putBoolean("show_detail", isChecked);
            }
        });

        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The key is written first. The time label colour then only changes how the time
                // looks; this handler does not reschedule or cancel the alarm.
                Preferences.putBoolean("show_reminder", isChecked);
                if (isChecked) {
                    // Both colours share the 4caf50 green. The off colour adds alpha 0x80 (128 of
                    // 255, about half), so the time looks dimmed.
                    timeText.setTextColor(Color.parseColor("#4caf50"));
                } else {
                    timeText.setTextColor(Color.parseColor("#804caf50"));
                }
            }
        });

        // A click anywhere on the row sets the switch to the opposite of the stored value. That
        // fires the switch listener, which writes the new value. The default here (false) matches
        // the one refreshState uses.
        showScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showScoreSwitch.setChecked(!Preferences.getBoolean("show_score", false));
            }
        });

        showScoreSpaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showScoreSpaceSwitch.setChecked(!Preferences.getBoolean("show_score_space", false));
            }
        });

        showDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showDetailSwitch.setChecked(!Preferences.getBoolean("show_detail", false));
            }
        });

        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Unlike the other rows, the reminder defaults to true. This must match the
                // default in refreshState, or a first tap on a fresh install would set the same
                // state and change nothing.
                reminderSwitch.setChecked(!Preferences.getBoolean("show_reminder", true));
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The time can be edited only while the reminder is on. Otherwise the tap is
                // ignored and the label stays dimmed.
                if (!Preferences.isReminderOn()) return;
                long reminderTime = Preferences.getReminderTime();
                // final so the OnTimeSetListener can write into the same Calendar. It starts at
                // the stored reminder millis, so the picker opens on the saved hour and minute.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(reminderTime);
                final TimePickerDialog timePickerDialog = new TimePickerDialog(SettingsActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                // Only the hour and minute are replaced. The date, seconds and
                                // milliseconds stay as stored. Example: stored 07:30 on some day,
                                // pick 20:15, and the new value is 20:15 on that same day.
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                // The time is saved before scheduleReminder runs, so the alarm is
                                // set from the new value. The label is then rebuilt from what was
                                // read back, not from the picker's arguments.
                                Preferences.setReminderTime(calendar.getTimeInMillis());
                                scheduleReminder();
                                long savedTime = Preferences.getReminderTime();
                                Calendar savedCalendar = Calendar.getInstance();
                                savedCalendar.setTimeInMillis(savedTime);
                                timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(savedCalendar.getTime()));
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true);
                timePickerDialog.setTitle("Cài đặt thời gian nhắc nhở");
                // AlertDialog.getButton returns null until the dialog has been built, so the
                // button colours are applied in the show callback rather than before show().
                timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override public void onShow(DialogInterface dialog) {
                        // Resolves the colour from the clicked view's context, i.e. this
                        // activity's theme, so the buttons follow the current light or dark mode.
                        int buttonColor = DownloadUtil.resolveThemeAttr(view.getContext(), R.attr.color_text_item_setting);
                        timePickerDialog.getButton(TimePickerDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                        timePickerDialog.getButton(TimePickerDialog.BUTTON_NEGATIVE).setTextColor(buttonColor);
                    }
                });
                timePickerDialog.show();
            }
        });

        proLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { openUnlockPro(); }
        });
    }

    /**
     * Must run after setContentView and before refreshState and setupListeners, since both use
     * these fields without null checks.
     */
    private void bindViews() {
        backButton = findViewById(R.id.btn_back);
        lightText = findViewById(R.id.tvLight);
        darkText = findViewById(R.id.tvDark);
        darkLayout = findViewById(R.id.rltDark);
        lightLayout = findViewById(R.id.rltLight);
        darkCheck = findViewById(R.id.imgDark);
        lightCheck = findViewById(R.id.imgLight);
        fontSeekBar = findViewById(R.id.sbChangeFont);
        showScoreLayout = findViewById(R.id.rltShowScore);
        showScoreSpaceLayout = findViewById(R.id.rltShowScoreSpace);
        showDetailLayout = findViewById(R.id.rltShowDetail);
        reminderLayout = findViewById(R.id.rltReminder);
        showScoreSwitch = findViewById(R.id.swShowScore);
        showScoreSpaceSwitch = findViewById(R.id.swShowScoreSpace);
        showDetailSwitch = findViewById(R.id.swShowDetail);
        reminderSwitch = findViewById(R.id.swReminder);
        timeText = findViewById(R.id.tvTime);
        proLayout = findViewById(R.id.rltClickPro);
        featureText = findViewById(R.id.tvFeatureOpen);
    }

    /**
     * Paints every control from stored values, using the same keys and defaults as the listeners,
     * so the screen opens showing the saved state.
     */
    private void refreshState() {
        styleButton(backButton);

        // Only one of the two theme rows is marked selected, chosen from the stored flag. The same
        // painting code appears again in both theme dialog callbacks.
        if (Preferences.isDarkMode()) {
            darkCheck.setImageResource(R.drawable.ic_settting_check);
            darkCheck.setColorFilter(DownloadUtil.resolveThemeAttr(this, R.attr.color_control_selected));
            darkText.setTextColor(DownloadUtil.resolveThemeAttr(this, R.attr.color_control_selected));
            lightCheck.setImageResource(R.drawable.ic_uncheck);
            lightCheck.setColorFilter(DownloadUtil.resolveThemeAttr(this, R.attr.color_control_normal));
            lightText.setTextColor(DownloadUtil.resolveThemeAttr(this, R.attr.color_text_item_setting));
        } else {
            lightCheck.setImageResource(R.drawable.ic_settting_check);
            lightCheck.setColorFilter(DownloadUtil.resolveThemeAttr(this, R.attr.color_control_selected));
            lightText.setTextColor(DownloadUtil.resolveThemeAttr(this, R.attr.color_control_selected));
            darkCheck.setImageResource(R.drawable.ic_uncheck);
            darkCheck.setColorFilter(DownloadUtil.resolveThemeAttr(this, R.attr.color_control_normal));
            darkText.setTextColor(DownloadUtil.resolveThemeAttr(this, R.attr.color_text_item_setting));
        }

        // With no listener attached yet, setting the bar's position here writes nothing back to
        // "font_setting_size".
        fontSeekBar.setProgress(Preferences.getInt("font_setting_size"));
        showScoreSwitch.setChecked(Preferences.getBoolean("show_score", false));
        showScoreSpaceSwitch.setChecked(Preferences.getBoolean("show_score_space", false));
        showDetailSwitch.setChecked(Preferences.getBoolean("show_detail", false));
        reminderSwitch.setChecked(Preferences.getBoolean("show_reminder", true));

        long reminderTime = Preferences.getReminderTime();
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute of the stored millis are shown, formatted in the device's
        // default locale.
        calendar.setTimeInMillis(reminderTime);
        timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime()));

        // The colour is chosen by Preferences.isReminderOn() here, while the reminder switch
        // listener chooses it from the switch state.
        if (Preferences.isReminderOn()) {
            timeText.setTextColor(Color.parseColor("#4caf50"));
        } else {
            timeText.setTextColor(Color.parseColor("#804caf50"));
        }

        // Pro users do not see the upgrade row, and the feature heading text changes to match.
        if (AdHelper.isPro(this)) {
            proLayout.setVisibility(View.GONE);
            featureText.setText("Các tính năng cao cấp");
        } else {
            proLayout.setVisibility(View.VISIBLE);
            featureText.setText("Chỉ dành cho phiên bản trả phí");
        }
    }

    private void scheduleReminder() {
        // Schedules through AlarmScheduler only while the reminder is on. When it is off, this
        // does nothing; it does not cancel anything.
        if (Preferences.isReminderOn()) AlarmScheduler.scheduleReminder(this);
    }

    @Override
    public void onBackPressed() {
        // Compares the stored size with the value from onCreate. If they differ, MainActivity is
        // relaunched with CLEAR_TOP so the screens below pick up the new size. If they are equal,
        // the usual back step runs.
        if (savedFontSize != Preferences.getInt("font_setting_size")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    private void captureFontSize() {
        // Reads the same key the seek bar writes. It is called once, from onCreate, before any
        // listener exists.
        savedFontSize = Preferences.getInt("font_setting_size");
    }
}
