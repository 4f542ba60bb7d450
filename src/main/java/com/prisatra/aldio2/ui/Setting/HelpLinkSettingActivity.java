/*
 * Shows up to two help links, a fixed FAQ link and an optional custom link, according to the
 * engine's HelpLinkSetting. Each link is built as an HTML anchor, parsed with Html.fromHtml and
 * made tappable with LinkMovementMethod. When a link is not enabled, its whole layout is hidden.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingHelplinkBinding;
import com.prisatra.aldiov2engine.base.HelpLinkSetting;

public class HelpLinkSettingActivity extends AppCompatActivity {
    AldioApplication app;
    private ActivitySettingHelplinkBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_helplink);

        binding = ActivitySettingHelplinkBinding.inflate(getLayoutInflater());
        // The binding's root replaces the layout set just above, so the views reached through
        // binding are the ones on screen.
        setContentView(binding.getRoot());

        app = (AldioApplication) this.getApplication();

        if(!app.isTablet){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        HelpLinkSetting hsetting = app.engine.getHelpLinkSetting();
        setUpFaqLink(hsetting);
        setUpCustomLink(hsetting);

        binding.backButton.setOnClickListener(view -> finish());
    }

    /**
     * The FAQ address is written in code; only the link label comes from resources.
     */
    private void setUpFaqLink(HelpLinkSetting hsetting){
        if(hsetting.enableFaqLink){
            binding.faqLinkLayout.setVisibility(View.VISIBLE);
            binding.faqLinkText.setLinksClickable(true);
            String txt =
                    "<a href=" + "\"" + "https://www.vendor.example/faq/faq-" + "app" + ".html?faqKeyword=Android" + "\"" + ">" +
                            getResources().getString(R.string.Faq) + "</a>";
            binding.faqLinkText.setText(Html.fromHtml(txt));
            // Needed so that taps on the parsed anchor span open the link.
            binding.faqLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            binding.faqLinkLayout.setVisibility(View.GONE);
        }
    }

    private void setUpCustomLink(HelpLinkSetting hsetting){
        // Needs the enable flag plus a non-null name and URL. If any of these is missing, the
        // layout is hidden.
        if(hsetting.enableCustomLink && hsetting.customDisplayName != null && hsetting.url != null){
            binding.customLinkLayout.setVisibility(View.VISIBLE);
            binding.customLinkText.setLinksClickable(true);
            // Both values are HTML-encoded, so quotes, ampersands or angle brackets in them stay
            // inside the attribute and the text instead of changing the markup.
            String txt =
                    "<a href=" + "\"" + TextUtils.htmlEncode(hsetting.url) + "\"" + ">"
                            + TextUtils.htmlEncode(hsetting.customDisplayName) + "</a>";
            binding.customLinkText.setText(Html.fromHtml(txt));
            binding.customLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            binding.customLinkLayout.setVisibility(View.GONE);
        }
    }
}
