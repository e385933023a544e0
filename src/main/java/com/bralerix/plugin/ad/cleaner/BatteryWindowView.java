package com.bralerix.plugin.ad.cleaner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qisiemoji.inputmethod.R;

public class BatteryWindowView extends FrameLayout {

    private final Context context;
    private TextView titleView;
    private ImageView contentImage;
    private TextView contentText;
    private FlashButton tryButton;
    private int batteryState;
    private Intent launchIntent;

    public BatteryWindowView(final Context context, final int batteryState) {
        super(context);
        this.context = context;
        this.batteryState = batteryState;
        inflateLayout(LayoutInflater.from(context));
        findViews();
        setupContent();
        setupClickListeners();
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.titleTV);
        contentImage = (ImageView) findViewById(R.id.contentIV);
        contentText = (TextView) findViewById(R.id.contentTV);
        tryButton = (FlashButton) findViewById(R.id.tryBtn);
    }

    private void inflateLayout(LayoutInflater layoutInflater) {
        layoutInflater.inflate(R.layout.layout_guide_window, this);
    }

    private void setupContent() {
        populateViews();
    }

    private void setupClickListeners() {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.closeIV:
                        BatteryWindowManager.getInstance().removeWindow(context);
                        break;
                    case R.id.tryBtn:
                        BatteryWindowManager.getInstance().removeWindow(context);
                        launchBatteryActivity();
                        break;
                    default:
                        break;
                }
            }
        };

        View closeView = findViewById(R.id.closeIV);
        if (closeView != null) {
            closeView.setOnClickListener(clickListener);
        }
        if (tryButton != null) {
            tryButton.setOnClickListener(clickListener);
        }
    }

    private void populateViews() {
        View topContainer = findViewById(R.id.topContainer);

        // 5: pin đầy, 4: pin yếu, 6: rút sạc
        if (batteryState == 5) {
            topContainer.setBackgroundResource(R.drawable.battery_full);
            contentText.setText(context.getString(R.string.battery_full));
        } else if (batteryState == 4) {
            topContainer.setBackgroundResource(R.drawable.battery_low);
            contentText.setText(context.getString(R.string.battery_low));
        } else if (batteryState == 6) {
            topContainer.setBackgroundResource(R.drawable.battery_full);
            contentText.setText(context.getString(R.string.power_disconnected));
        }

        titleView.setText(com.elvirio.R.string.app_name);
        contentImage.setVisibility(GONE);
        tryButton.setText(R.string.optimize);
        tryButton.setRepeatCount(-1);
        tryButton.startFlashAnimation();

        launchIntent = new Intent(context, BatteryOptimizeActivity.class);
    }

    private void launchBatteryActivity() {
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(launchIntent);
        }
    }

}
