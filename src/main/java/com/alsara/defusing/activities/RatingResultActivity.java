/*
 * Shows the rating result: sums the integer answers carried by the intent, maps the total to one
 * of four message bands and shows the buttons for that band. It also posts the answers and the
 * extra answers to the survey endpoint. Each button handler first posts the same payload tagged
 * with its own event type, then opens a news page, a breathing pill PDF, a resources page or the
 * advice screen. Every post uses a listener that only logs the reply.
 */
package com.alsara.defusing.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsara.defusing.R;
import com.alsara.defusing.adapters.AppResourceAdapter;
import com.alsara.defusing.apputils.Utils;
import com.alsara.defusing.handlers.PreferencesHandler;
import com.alsara.defusing.handlers.ServerHandler;
import com.alsara.defusing.model.Constants;
import com.alsara.defusing.model.DefusingResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RatingResultActivity extends AppCompatActivity
{
    private TextView resultTV;
    private TextView messageTV;
    private TextView phonesMessageTV;
    private Button newsButton;
    private Button breathButton;
    private Button resourcesButton;
    private Button pillsButton;

    private ArrayList<DefusingResource> pills;
    private AppResourceAdapter pillAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Normal initializations
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_result);

        // Set full screen, no action bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        resultTV = findViewById(R.id.result);
        messageTV = findViewById(R.id.message);
        phonesMessageTV = findViewById(R.id.phonesMessage);
        newsButton = findViewById(R.id.newsButton);
        breathButton = findViewById(R.id.breathButton);
        resourcesButton = findViewById(R.id.resourcesButton);
        pillsButton = findViewById(R.id.pillsButton);

        // Get and add answers, they are the mark as a whole
        ArrayList<Integer> answers = getIntent().getIntegerArrayListExtra("answers");
        // The intent must carry "answers"; for answers 3, 4 and 5 the mark is 12.
        int mark = 0;
        for (int a: answers) mark += a;

        // The display depends only on the mark; the post that follows does not change it.
        showMessageAndItems(mark);
        sendAnswersToServer(answers);
    }

    private void showMessageAndItems(int mark)
    {
        String result = String.format(getResources().getString(R.string.RatingResultMark), mark);
        String message;
        // Bands: up to 12 is rank 0, 13 to 19 rank 1, 20 to 25 rank 2, above 25 rank 3. A mark of
        // 20 gives rank 2: pills button and phones message shown, news and breath buttons hidden.
        if (mark <= 12) message = getResources().getString(R.string.RatingResultRank_0);
        else if (mark <= 19) message = getResources().getString(R.string.RatingResultRank_1);
        else if (mark <= 25) message = getResources().getString(R.string.RatingResultRank_2);
        else message = getResources().getString(R.string.RatingResultRank_3);

        resultTV.setText(result);
        messageTV.setText(message);

        // Set proper visibility for items
        newsButton.setVisibility(mark > 12 && mark <= 19 ? View.VISIBLE : View.GONE);
        breathButton.setVisibility(mark > 12 && mark <= 19 ? View.VISIBLE : View.GONE);
        pillsButton.setVisibility(mark > 19 && mark <= 25 ? View.VISIBLE : View.GONE);
        resourcesButton.setVisibility(mark > 25 ? View.VISIBLE : View.GONE);
        // The phone numbers message shows for ranks 2 and 3.
        phonesMessageTV.setVisibility(mark > 19 ? View.VISIBLE : View.GONE);

        // Automatically change phones to links (phoneLink)
        Linkify.addLinks(phonesMessageTV, Linkify.PHONE_NUMBERS);
    }

    /**
     * Posts a "survey" event. Answers go under 1-based, two-digit keys, so the third is "p03";
     * extra answers go under 0-based keys starting at "ExtraAnswer_0". Both intent extras must be
     * present.
     */
    private void sendAnswersToServer(ArrayList<Integer> answers)
    {
        String appVersion = Utils.getCurrentVersion(this);

        Map<String, String> url_params = new HashMap<>();
        url_params.put("phoneId", PreferencesHandler.getUserId(this));
        url_params.put("deviceType", "android");
        url_params.put("eventType", "survey");
        url_params.put("appVersion", appVersion);
        for (int i=0; i<answers.size(); i++)
        {
            url_params.put(String.format("p%02d", i + 1), String.format("%d", answers.get(i)));
        }
        ArrayList<String> extra = getIntent().getStringArrayListExtra("extraAnswers");
        for (int i=0; i<extra.size(); i++)
        {
            url_params.put(String.format("ExtraAnswer_%d", i), extra.get(i));
        }
        SendAnswersToServerListener listener = new SendAnswersToServerListener();
        ServerHandler.postDataToServer(this, Constants.surveyUrl, url_params, listener, listener);
    }

    /**
     * Builds the same payload as sendAnswersToServer, reading both lists from the intent again,
     * except for eventType, which names the button pressed.
     */
    private void sendEventToServer(String eventType)
    {
        String appVersion = Utils.getCurrentVersion(this);

        Map<String, String> url_params = new HashMap<>();
        url_params.put("phoneId", PreferencesHandler.getUserId(this));
        url_params.put("deviceType", "android");
        url_params.put("eventType", eventType);
        url_params.put("appVersion", appVersion);

        ArrayList<Integer> answers = getIntent().getIntegerArrayListExtra("answers");
        for (int i=0; i<answers.size(); i++)
        {
            url_params.put(String.format("p%02d", i + 1), String.format("%d", answers.get(i)));
        }

        ArrayList<String> extra = getIntent().getStringArrayListExtra("extraAnswers");
        for (int i=0; i<extra.size(); i++)
        {
            url_params.put(String.format("ExtraAnswer_%d", i), extra.get(i));
        }
        SendAnswersToServerListener listener = new SendAnswersToServerListener();
        ServerHandler.postDataToServer(this, Constants.surveyUrl, url_params, listener, listener);
    }

    /**
     * One object serves as both the success and the error callback; the reply is only logged and
     * nothing is retried.
     */
    public class SendAnswersToServerListener implements Response.Listener<String>, Response.ErrorListener
    {
        @Override
        public void onResponse(String s)
        {
            Log.d("SERMAS_SERVER", "Data sent ok, received: " + s);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            Log.d("SERMAS_SERVER", "Failed to send data, error: " + volleyError.getMessage());
        }
    }

    public void goToNews(View v)
    {
        // Analytics
        sendEventToServer("Ev -> Noticias");

        Intent intent = new Intent(this, WebActivity.class);
        // The Spanish news URL is used whatever the device language.
        String url = Constants.webNewsUrlSpanish;
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The event is sent before the search, so it goes out even if no matching pill exists.
     */
    public void goToBreath(View v)
    {
        // Analytics
        sendEventToServer("Ev -> Respiro");

        // Get breath pill
        ArrayList<DefusingResource> resources = PreferencesHandler.getResources(this);
        for (DefusingResource resource : resources)
        {
            // Opens only the first resource of type PILL (any case) whose info contains "respiro",
            // passing that info as the PDF path; with no match nothing opens.
            if (resource.getResourceType().equalsIgnoreCase("PILL") && resource.getInfo().contains("respiro"))
            {
                Intent intent = new Intent(this, PdfActivity.class);
                intent.putExtra("filePath", resource.getInfo());
                startActivity(intent);
                break;
            }
        }
    }

    public void goToResources(View v)
    {
        // Check language
        String url = Constants.webResource14UrlEnglish;
        // English is the default; a language code of "es" in any case switches to the Spanish URL.
        Locale locale = Utils.getCurrentLocale();
        if (locale.getLanguage().equalsIgnoreCase("ES"))
        {
            url = Constants.webResource14UrlSpanish;
        }

        // Analytics
        sendEventToServer("Ev -> Recursos");

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);

    }

    public void goToPills(View v)
    {
        // Analytics
        sendEventToServer("Ev -> Pildoras");

        // Continue with pills
        Intent intent = new Intent(this, AdviceActivity.class);
        // Marks this launch of AdviceActivity as coming from the rating result screen.
        intent.putExtra("fromRating", true);
        startActivity(intent);
    }
}
