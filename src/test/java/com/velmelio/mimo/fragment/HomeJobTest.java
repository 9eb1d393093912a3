/*
 * Walks the home tab through each of its entry points in one Robolectric test. It taps the ad
 * slider and builds the WebViewActivity it starts, checking that page's title and loaded URL. It
 * then taps the customer reviews entry and checks the title extra. It returns to the picture list,
 * opens the colourful-print page of the pager, and opens customer service, checking that exactly
 * one chat screen starts and that it shows the greeting. Each started intent is taken off the
 * shadow's queue with getNextStartedActivity, so the checks must run in this order.
 */
package com.velmelio.mimo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.WebViewActivity;
import com.velmelio.mimo.commom.MIMO;
import com.v5kf.client.ui.ClientChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The home tab and the web page it opens. */
@RunWith(MimoTestRunner.class)
public class HomeJobTest {

    @Test
    public void homeTabOpensAdsPagesPagerAndCustomerService() {
        // setup() runs the full create, start and resume sequence, so the home tab is already
        // showing.
        MimoActivity home = Robolectric.buildActivity(MimoActivity.class).setup().get();

        // No ads from the server: the two bundled pictures; a tap opens the web page.
        SliderLayout slider = home.findViewById(R.id.slider);
        // With no ads from the server the slider holds the bundled pictures; tapping the current
        // one must start WebViewActivity.
        slider.getCurrentSlider().getView().performClick();
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        // The page is built from the very intent the tap started, so its title and URL come from
        // that intent's extras.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, ad).setup().get();
        assertEquals("广告3", ((TextView) page.findViewById(R.id.middle_tv)).getText().toString());
        assertEquals(MIMO.BINDINGURL + "mcanvas#app",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // This tap starts another activity, whose "title" extra is expected to be "客户评价".
        home.findViewById(R.id.ivEvaluate).performClick();
        assertEquals("客户评价", shadowOf(home).getNextStartedActivity().getStringExtra("title"));

        // Return shows the pictures; the colourful-print picture brings back the pager on its page.
        home.findViewById(R.id.tvTitleReturn).performClick();
        // After Return the pager is hidden and the picture list shows.
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(View.INVISIBLE, pager.getVisibility());
        // Tapping the colourful-print picture shows the pager on page 1, checks its radio button
        // and hides the scroll view.
        home.findViewById(R.id.ivColorfulPrint).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(true, ((RadioButton) home.findViewById(R.id.ibColorfulPrint)).isChecked());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.scrollView).getVisibility());

        // Customer service: one chat screen, with the greeting.
        home.findViewById(R.id.managerPrint).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ClientChatActivity.class.getName(), chat.getComponent().getClassName());
        // A null here proves the tap started exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        ClientChatActivity screen = Robolectric.buildActivity(ClientChatActivity.class, chat).setup().get();
        // The greeting is read as the first child of the content view and must equal the
        // "clientOpenParam" extra the home tab sent.
        TextView greeting = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(chat.getStringExtra("clientOpenParam"), greeting.getText().toString());
    }
}
