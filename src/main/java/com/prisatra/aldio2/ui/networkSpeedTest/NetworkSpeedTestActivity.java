/*
 * Runs a network latency test through the app's engine and shows the average latency, a min to max
 * jitter range, a status text and the time of the result. Pressing update resets the counters,
 * disables the button and sends request 0. That reply, whatever its error, triggers requests 1 to
 * 10, and each of their replies is posted to the UI thread and tallied. After ten replies, any
 * failure gives the Bad result and otherwise the averages are shown; either way the button is
 * enabled again.
 */
package com.prisatra.aldio2.ui.networkSpeedTest;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityNetworkSpeedTestBinding;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NetworkSpeedTestActivity extends AppCompatActivity {
    private AldioApplication app;
    /**
     * Bound to the thread that constructs the activity, so engine replies are handled on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    private ActivityNetworkSpeedTestBinding binding;

    /**
     * Minimum, maximum and sum of successful round-trip times, shown in milliseconds and reset by
     * initialize before each run.
     */
    private long jitterMin;
    private long jitterMax;
    private long jitterSum;
    /**
     * requestCount counts every measured reply, while successCount counts only those with errorNo
     * 0.
     */
    private int requestCount;
    private int successCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_speed_test);
        binding = ActivityNetworkSpeedTestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        app = (AldioApplication) getApplication();
        /////タブレットのときだけ回転すればいい
        if (!app.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        binding.progressBar.setVisibility(View.GONE);

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counters must be reset before any reply can arrive, so this runs before the
                // request is sent.
                initialize();
                startProgressBar();
                // Request 0 only starts the run; its reply is never measured.
                app.engine.getNetworkSpeedTest(0, new Engine.StringLatencyResultListener() {
                    @Override
                    public void onResponse(int seq, long start, long end, short errorNo) {
                        networkSpeedTestGet(seq, start, end, errorNo);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any state other than the four ratings also fills latency, jitter and update time with the
     * unavailable text.
     */
    private void networkSpeedTestResultStatus(Const.NetworkSpeedState status) {
        switch (status) {
            case Excellent:
                binding.networkSpeedStatusDesc.setText(getString(R.string.Excellent_Desc));
                break;
            case Good:
                binding.networkSpeedStatusDesc.setText(getString(R.string.Good_Desc));
                break;
            case NotGood:
                binding.networkSpeedStatusDesc.setText(getString(R.string.NotGood_Desc));
                break;
            case Bad:
                binding.networkSpeedStatusDesc.setText(getString(R.string.Bad_Desc));
                break;
            default:
                binding.networkSpeedStatusDesc.setText(getString(R.string.Unavailable_Desc));
                binding.latency.setText(getString(R.string.Unavailable_Value));
                binding.jitter.setText(getString(R.string.Unavailable_Value));
                binding.lastUpdate.setText(getString(R.string.Unavailable_Value));
                break;
        }
    }

    private void networkSpeedTestGet(int seq, long start, long end, short errorNo) {
        // Posting serializes the counter updates on the handler's thread, whichever thread
        // delivers the reply.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first response triggers the ten measured requests.
                if (seq == 0) {
                    // All ten requests are sent at once, so replies may come back in any order;
                    // only their count matters.
                    for (int i = 1; i <= 10; i++) {
                        if (app.engine == null) {
                            return;
                        }
                        app.engine.getNetworkSpeedTest(i, new Engine.StringLatencyResultListener() {
                            @Override
                            public void onResponse(int seq, long start, long end, short errorNo) {
                                networkSpeedTestGet(seq, start, end, errorNo);
                            }
                        });
                    }
                    return;
                }

                // Failed replies still count toward the ten but add nothing to the sums.
                if (errorNo == 0) {
                    successCount++;
                    long duration = 0;
                    // An end time before the start time counts as a zero-length success rather
                    // than a negative duration.
                    if (start <= end) {
                        duration = end - start;
                    }
                    jitterSum += duration;
                    if (jitterMax < duration) {
                        jitterMax = duration;
                    }
                    // jitterMin starts at 999999999, so the first successful duration replaces it.
                    if (duration < jitterMin) {
                        jitterMin = duration;
                    }
                }
                requestCount++;
                if (10 <= requestCount) {
                    // Both counters rise together on success, so fewer successes means at least
                    // one failure.
                    if (successCount < requestCount) {
                        networkSpeedTestResultBad();
                        stopProgressBar();
                        return;
                    }
                    else {
                        // Integer mean, with a safe divisor because successCount equals
                        // requestCount here. Durations of 20, 25 and eight of 30 sum to 285, which
                        // gives 28 ms and a jitter of 20 〜 30.
                        long latency = jitterSum / successCount;
                        String strLatency = latency + " " + getString(R.string.milliSecond);
                        binding.latency.setText(strLatency);
                        String strJitter = jitterMin + " 〜 " + jitterMax + " " + getString(R.string.milliSecond);
                        binding.jitter.setText(strJitter);
                        // The rating comes from the truncated average latency.
                        Const.NetworkSpeedState status = Const.NetworkSpeedState.getEnum((int) latency);
                        networkSpeedTestResultStatus(status);
                        updateLastUpdateTime();
                        stopProgressBar();
                    }
                }
            }
        });
    }

    /**
     * Unlike the unavailable state, this sets a Bad status and still records the update time.
     */
    private void networkSpeedTestResultBad() {
        binding.networkSpeedStatusDesc.setText(getString(R.string.Bad_Desc));
        binding.latency.setText(getString(R.string.Unavailable_Value));
        binding.jitter.setText(getString(R.string.Unavailable_Value));
        updateLastUpdateTime();
    }

    private void updateLastUpdateTime() {
        java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        binding.lastUpdate.setText(sdf.format(timestamp));
    }

    private void startProgressBar() {
        binding.progressBar.setVisibility(View.VISIBLE);
        // Disabling update keeps a second run from resetting the counters mid-test.
        binding.updateButton.setEnabled(false);
    }

    private void stopProgressBar() {
        binding.progressBar.setVisibility(View.GONE);
        binding.updateButton.setEnabled(true);
    }

    private void initialize() {
        jitterMin = 999999999;
        jitterMax = 0;
        jitterSum = 0;
        requestCount = 0;
        successCount = 0;
    }
}
