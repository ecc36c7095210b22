/*
 * Turns the answers from RatingActivity into a total score, shows a message and follow-up actions
 * chosen by score band, and sends the raw answers to the survey endpoint. onCreate reads the
 * answers extra, sums it, calls showMessageAndItems to set text and visibilities, then calls
 * sendAnswersToServer. Only the 20 to 25 band loads stored pills into the list, and the click
 * handler reads that same pills field, so list positions map directly to it. The public goTo
 * methods are button handlers that open a web page or the breathing PDF.
 */
package com.alsara.sermascontracovid.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsara.sermascontracovid.R;
import com.alsara.sermascontracovid.adapters.AppResourceAdapter;
import com.alsara.sermascontracovid.handlers.PreferencesHandler;
import com.alsara.sermascontracovid.handlers.ServerHandler;
import com.alsara.sermascontracovid.model.Constants;
import com.alsara.sermascontracovid.model.DefusingResource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RatingResultActivity extends AppCompatActivity {

    private TextView resultTV;
    private TextView messageTV;
    private Button newsButton;
    private Button breathButton;
    private Button resourcesButton;
    private TextView pillsTV;
    private ListView pillsLV;
    private AppResourceAdapter pillAdapter;
    private ArrayList<DefusingResource> pills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_result);

        // make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // get references to views
        resultTV = findViewById(R.id.result);
        messageTV = findViewById(R.id.message);
        newsButton = findViewById(R.id.newsButton);
        breathButton = findViewById(R.id.breathButton);
        resourcesButton = findViewById(R.id.resourcesButton);
        pillsTV = findViewById(R.id.pillsTV);
        pillsLV = findViewById(R.id.pillsLV);

        // get input data
        ArrayList<Integer> answers = getIntent().getIntegerArrayListExtra("answers");

        // calculate total value
        int sum = 0;
        for (Integer answer : answers) {
            sum += answer;
        }

        // show output
        showMessageAndItems(sum);

        // send data to server
        sendAnswersToServer(answers);
    }

    /**
     * Bands: 0 to 12 shows nothing extra, 13 to 19 shows the news and breath buttons, 20 to 25
     * shows the pills list, and 26 to 30 shows only the resources button. For example a sum of 22
     * hides both buttons, shows the pills heading and list, and loads the pills.
     */
    private void showMessageAndItems(int sum) {
        // sum will be in range 0 <= sum <= 30
        String resultText = String.format("Has obtenido una puntuación de %d sobre un nivel máximo de 30",sum);
        // message and recs depend on value of sum
        String messageText = "";
        if (sum <= 12) {
            messageText = "Tu puntuación indica ajuste emocional.\nNo bajes la guardia, si empiezas a notar síntomas de malestar emocional consulta nuestras recomendaciones.";
            // show no extra items
            newsButton.setVisibility(View.GONE);
            breathButton.setVisibility(View.GONE);
            pillsTV.setVisibility(View.GONE);
            pillsLV.setVisibility(View.GONE);
            resourcesButton.setVisibility(View.GONE);
        } else if (sum <= 19) {
            messageText = "Te recomendamos que consultes noticias positivas.\nNo olvides tomarte un respiro cada cierto tiempo";
            // show news and breath items
            newsButton.setVisibility(View.VISIBLE);
            breathButton.setVisibility(View.VISIBLE);
            pillsTV.setVisibility(View.GONE);
            pillsLV.setVisibility(View.GONE);
        } else if (sum <= 25) {
            messageText = "Te recomendamos algunas píldoras de apoyo emocional que pueden ayudarte en estos difíciles momentos.\nRecuerda que también hay noticias positivas también en estos momentos, prestales atención.";
            // show pills list
            newsButton.setVisibility(View.GONE);
            breathButton.setVisibility(View.GONE);
            pillsTV.setVisibility(View.VISIBLE);
            pillsLV.setVisibility(View.VISIBLE);
        } else {
            messageText = "Te recomendamos revises el material de ayuda que te ofrecemos y que consultes a un profesional de salud mental.";
            // show no extra items
            newsButton.setVisibility(View.GONE);
            breathButton.setVisibility(View.GONE);
            pillsTV.setVisibility(View.GONE);
            pillsLV.setVisibility(View.GONE);
        }

        // show message and result
        resultTV.setText(resultText);
        messageTV.setText(messageText);
        // maybe show resources
        resourcesButton.setVisibility(sum <= 25 ? View.GONE : View.VISIBLE);
        // maybe fill pills list
        if (sum > 19 && sum <= 25) {
            getPills();
            fillPills();
        }
    }

    /**
     * Reads the stored resources and keeps only those typed PILL, ignoring case; the field is
     * replaced on each call.
     */
    private void getPills() {
        ArrayList<DefusingResource> allResources = PreferencesHandler.getResources(this);

        // sort out data
        pills = new ArrayList<>();
        for (DefusingResource resource : allResources) {
            if (resource.getResourceType().equalsIgnoreCase("PILL")) pills.add(resource);
        }
    }

    private void fillPills() {
        // set adapter
        pillAdapter = new AppResourceAdapter(this, pills);
        pillsLV.setAdapter(pillAdapter);
        pillsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showResource(position);
            }
        });
    }

    /**
     * position indexes pills because the adapter was built from that list; info is a file name
     * inside getFilesDir, shared through the FileProvider authority as a PDF.
     */
    private void showResource(int position) {
        DefusingResource resource = pills.get(position);
        File file = new File(getFilesDir(), resource.getInfo());
        Uri uri = FileProvider.getUriForFile(this, "com.alsara.sermascontracovid.fileprovider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // set flag to give temporary permission to external app to use your FileProvider.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/pdf");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Builds form parameters: the user id, fixed device and event types, and one entry per answer
     * keyed p01, p02 and so on. For example the answer at index 0 with value 2 becomes p01=2. The
     * same listener object receives both the response and the error.
     */
    private void sendAnswersToServer(ArrayList<Integer> answers) {
        Map<String, String> params = new HashMap<>();

        params.put("phoneId", PreferencesHandler.getUserId(this));
        params.put("deviceType", "android");
        params.put("eventType", "survey");

        // add answers
        for (int i=0; i<answers.size(); i++) {
            String key = String.format("p%02d",i+1);
            String value = String.format("%d",answers.get(i));
            params.put(key,value);
        }

        // create listener
        SendAnswersToServerListener listener = new SendAnswersToServerListener();

        // call server
        ServerHandler.postDataToServer(this,
                Constants.surveyUrl,
                params,
                listener,
                listener);
    }

    /**
     * Handles both outcomes of the survey post; either way the result is only logged and the
     * screen does not change.
     */
    public class SendAnswersToServerListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            // all ok
            Log.d("SERVER", "Data sent ok, received: " + response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // failed to send data
            Log.d("SERVER", "Failed to send data, error: " + error.getMessage());
        }
    }

    /**
     * Opens WebActivity, passing the page address in the url extra.
     */
    public void goToNews(View view) {
        // go to web activity
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://covid-support.example/2020/");
        startActivity(intent);
    }

    /**
     * Scans stored pills for those whose file name contains respiro and opens each match as a PDF
     * through the FileProvider; with no match, or no app to view it, the button does nothing.
     */
    public void goToBreath(View view) {
        // get the breath resource
        ArrayList<DefusingResource> allResources = PreferencesHandler.getResources(this);

        // sort out data
        for (DefusingResource resource : allResources) {
            if (resource.getResourceType().equalsIgnoreCase("PILL") && resource.getInfo().contains("respiro")) {
                File file = new File(getFilesDir(), resource.getInfo());
                Uri uri = FileProvider.getUriForFile(this, "com.alsara.sermascontracovid.fileprovider", file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // set flag to give temporary permission to external app to use your FileProvider.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Works like goToNews but with a different page address.
     */
    public void goToResources(View view) {
        // go to web activity
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://covid-support.example/p/recurso-14.html");
        startActivity(intent);
    }
}
