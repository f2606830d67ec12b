/*
 * Shows a screen of feedback sections passed in the intent's sections_extra list, and each section
 * inflates itself into one container. createRoute builds the RouteSection that opens the feedback
 * screen, carrying the app id and an optional theme.
 */
package cz.obrirel.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import root.feedback.IdRes;
import root.feedback.StringRes;
import root.feedback.LayoutRes;
import root.feedback.StyleRes;
import root.feedbackinfo.FeedbackSection;
import root.feedbackinfo.RouteSection;

public class FeedbackRouteActivity extends AppCompatActivity {

    public ArrayList<FeedbackSection> sections = new ArrayList<FeedbackSection>();

    public static RouteSection createRoute(Activity context, String appId, int theme) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("appId_extra", appId);

        // Integer.MIN_VALUE means no theme, so the extra is left out.
        if (theme != Integer.MIN_VALUE) {
            intent.putExtra("theme", theme);
        }

        return new RouteSection(StringRes.feedback_title, context.getString(StringRes.feedback_your_opinion), intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView, so the inflated layout uses it.
        setTheme(StyleRes.FeedbackTheme);

        setContentView(LayoutRes.activity_route);

        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Callers must pass sections_extra; a missing extra leaves sections null and the loop
        // below throws.
        sections = getIntent().getParcelableArrayListExtra("sections_extra");

        ViewGroup sectionsContainer = (ViewGroup) findViewById(IdRes.sections);

        for (FeedbackSection section : sections) {
            section.inflate(this, sectionsContainer);
        }
    }
}
