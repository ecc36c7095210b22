/*
 * Collects a study choice and answers to that study's questions before the rating starts, using
 * five fixed question slots. The studies come from a JSON string read from preferences. Choosing
 * one in the main spinner rebuilds the question labels and spinners from that study's "questions"
 * array, and each answer change rechecks whether the start button may show. Selections saved
 * earlier are loaded in onResume and restored by text, with index 0 holding the study name and
 * index i+1 the answer to question i. startRating writes the new selections in that same layout
 * and hands them to RatingActivity.
 */
package com.alsara.defusing.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsara.defusing.R;
import com.alsara.defusing.apputils.StringUtils;
import com.alsara.defusing.handlers.PreferencesHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingDataActivity extends AppCompatActivity
{
    private LinearLayout dataLayout;
    private Spinner spinnerStudies;
    private ArrayList<TextView> questionTexts;
    private ArrayList<Spinner> questionSpinners;
    private Button startButton;

    /**
     * Loaded from preferences in onResume: index 0 is a study name and index i+1 the answer text
     * for question i, the layout startRating saves. fillSpinners and updateSpinnerSelection need
     * it to be loaded already.
     */
    ArrayList<String> previousAnswers;

    private List<String> jobs;
    private List<String> hospitals;
    /**
     * Set by fillMainSpinner; spinner position p maps to element p-1, because position 0 is the
     * placeholder entry.
     */
    private JSONArray studiesJSONArray;

    /**
     * Placeholder text at index 0, then the study names in JSON order, matching the main spinner's
     * positions.
     */
    private ArrayList<String> studiesTxt;
    /**
     * Option lists of the current study's questions, index-aligned with questionSpinners; used to
     * turn a saved answer text back into a position.
     */
    private ArrayList<ArrayList<String>> allAnswersTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Normal initializations
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_data);

        // Set full screen, no action bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dataLayout = findViewById(R.id.dataLayout);
        spinnerStudies = findViewById(R.id.spinnerStudies);

        // questionTexts and questionSpinners are index-aligned: question i of the selected study
        // always uses slot i of both lists.
        questionTexts = new ArrayList<TextView>();
        questionTexts.add(findViewById(R.id.question01Tv));
        questionTexts.add(findViewById(R.id.question02Tv));
        questionTexts.add(findViewById(R.id.question03Tv));
        questionTexts.add(findViewById(R.id.question04Tv));
        questionTexts.add(findViewById(R.id.question05Tv));

        questionSpinners = new ArrayList<Spinner>();
        questionSpinners.add(findViewById(R.id.question01Spinner));
        questionSpinners.add(findViewById(R.id.question02Spinner));
        questionSpinners.add(findViewById(R.id.question03Spinner));
        questionSpinners.add(findViewById(R.id.question04Spinner));
        questionSpinners.add(findViewById(R.id.question05Spinner));

        startButton = findViewById(R.id.startButton);

        spinnerStudies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Setup view
                TextView textView = (TextView) adapterView.getChildAt(0);
                // Restyles the closed spinner's displayed item (child 0), not the dropdown rows.
                textView.setTextColor(getResources().getColor(R.color.texto_azul));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                textView.setSingleLine(false);

                // recreateViews is true here, so a new study rebuilds the question slots and
                // restores their saved answers.
                updateViews(false, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        for (Spinner spinner : questionSpinners)
        {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // Setup view
                    TextView textView = (TextView) adapterView.getChildAt(0);
                    // Styling and the button check run only when the spinner has a displayed item
                    // view.
                    if (textView != null)
                    {
                        textView.setTextColor(getResources().getColor(R.color.texto_azul));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        // Passing updateStartButton=true only rechecks the start button; a rebuild
                        // here would reset every answer whenever one changed.
                        updateViews(true, false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {
                }
            });
        }

        // The adapter must be set first, because updateViews reads the main spinner's selected
        // position; at this point it is 0, so the question area starts hidden.
        fillMainSpinner();

        updateViews(false, true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloaded on each resume, so selections saved by startRating are restored on return to
        // this screen.
        previousAnswers = PreferencesHandler.getSelections(this);

        // A change of selection reaches the main listener, which rebuilds the questions through
        // fillSpinners and restores their answers.
        updateMainSpinnerSelection();
    }

    private void fillMainSpinner()
    {
        // (Fill spinners)
        studiesTxt = new ArrayList<String>();
        // The placeholder keeps position 0 meaning "no study", which updateViews and startRating
        // both test with position > 0.
        studiesTxt.add(getResources().getString(R.string.RatingDataNoStudies));

        // Fill array list with studies names
        String studiesJSON = PreferencesHandler.getStudies(this);
        try
        {
            JSONObject jsonObject = new JSONObject(studiesJSON);
            studiesJSONArray = jsonObject.getJSONArray("studies");
            for (int i = 0; i < studiesJSONArray.length(); i++)
            {
                JSONObject study = studiesJSONArray.getJSONObject(i);
                String name = study.getString("name");
                studiesTxt.add(name);
            }
        }
        catch (JSONException e)
        {
            // On malformed JSON the spinner still gets an adapter, holding the placeholder plus
            // any names parsed before the error.
            e.printStackTrace();
        }

        ArrayAdapter<String> studiesAdapter = new ArrayAdapter<String>(this,
                R.layout.multiline_spinner_item, studiesTxt);
        studiesAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        spinnerStudies.setAdapter(studiesAdapter);
    }

    private void fillSpinners()
    {
        allAnswersTxt = new ArrayList<ArrayList<String>>();

        // Hide questions labels and spinners
        for (TextView tv : questionTexts)
            tv.setVisibility(View.GONE);
        // Hiding every slot first means slots past the study's question count stay gone; a study
        // with 3 questions leaves slots 4 and 5 hidden, and updateViews then ignores them.
        for (Spinner s : questionSpinners)
            s.setVisibility(View.GONE);

        // Get current study
        int position = spinnerStudies.getSelectedItemPosition();

        // The selected position includes the placeholder, so position 2 reads the study at JSON
        // index 1.
        try
        {
            // Get questions for the study
            JSONObject study = studiesJSONArray.getJSONObject(position - 1);
            JSONArray questionsJSONArray = study.getJSONArray("questions");

            for (int i = 0; i < questionsJSONArray.length(); i++)
            {
                JSONObject question = questionsJSONArray.getJSONObject(i);

                String questionText = question.getString("text");
                questionTexts.get(i).setText(questionText);
                questionTexts.get(i).setVisibility(View.VISIBLE);

                ArrayList<String> txtOptions = new ArrayList<String>();
                JSONArray options = question.getJSONArray("options");
                for (int j = 0; j < options.length(); j++)
                    txtOptions.add(options.getString(j));

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        R.layout.multiline_spinner_item, txtOptions);
                adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                questionSpinners.get(i).setAdapter(adapter);
                questionSpinners.get(i).setVisibility(View.VISIBLE);

                // Added at index i so it lines up with questionSpinners.get(i) for
                // updateSpinnerSelection.
                allAnswersTxt.add(txtOptions);
            }

            // Runs once every adapter is set; each call reads the option list stored above at the
            // same index. After a JSONException, slots filled before the error stay visible and no
            // saved answer is restored.
            for (int i = 0; i < questionsJSONArray.length(); i++)
            {
                updateSpinnerSelection(i);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void updateMainSpinnerSelection()
    {
        // Update spinner to previous selection, based on studies name
        int position = 0;
        // With nothing saved, the placeholder is selected and the question area stays hidden.
        if (previousAnswers.size() > 0)
            position = StringUtils.findSpinnerSelection(studiesTxt, previousAnswers.get(0));
        spinnerStudies.setSelection(position);
    }

    private void updateSpinnerSelection(int questionIndex)
    {
        // Update spinner to previous selection, based on answer text
        int position = 0;
        // Answer i sits one place after the study name; for question index 2 the list needs more
        // than 3 entries and entry 3 is used. Otherwise the first option is selected.
        if (previousAnswers.size() > questionIndex + 1)
            position = StringUtils.findSpinnerSelection(allAnswersTxt.get(questionIndex), previousAnswers.get(questionIndex+1));
        questionSpinners.get(questionIndex).setSelection(position);
    }

    /**
     * updateStartButton=true only rechecks the button; a rebuild happens only when
     * updateStartButton is false, a study is selected and recreateViews is true.
     */
    private void updateViews(boolean updateStartButton, boolean recreateViews)
    {
        boolean studySelected;

        // Show/Hide questions
        int position = spinnerStudies.getSelectedItemPosition();
        studySelected = position > 0;
        dataLayout.setVisibility(studySelected ? View.VISIBLE : View.GONE);
        // Only rebuild the questions when the main spinner changes
        if (!updateStartButton && studySelected && recreateViews)
            fillSpinners();

        // Check if all is filled, we can enable continue button
        boolean enabled = true;
        // With no study selected the check is skipped, so the button shows and startRating sends
        // placeholder values.
        if (studySelected)
        {
            for (Spinner spinner : questionSpinners)
            {
                // Hidden slots are not part of the current study and never block the button.
                if (spinner.getVisibility() != View.GONE)
                {
                    // The first option counts as unanswered; one visible question still on it
                    // hides the button.
                    if (spinner.getSelectedItemPosition() == 0)
                    {
                        enabled = false;
                        break;
                    }
                }
            }
        }

        startButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one entry for the study and one per slot, always six in all, using "xxx" when no
     * study is chosen or a slot is hidden, so positions stay aligned with how previousAnswers is
     * read back.
     */
    public void startRating(View v)
    {
        Intent intent = new Intent(this, RatingActivity.class);

        boolean studySelected;
        int position = spinnerStudies.getSelectedItemPosition();
        studySelected = position > 0;

        ArrayList<String> extraAnswers = new ArrayList<String>();
        // First value is the study activated
        extraAnswers.add(studySelected ? spinnerStudies.getSelectedItem().toString() : "xxx");
        for (Spinner spinner : questionSpinners)
        {
            extraAnswers.add(studySelected && spinner.getVisibility() != View.GONE
                    ? spinner.getSelectedItem().toString() : "xxx");
        }

        // Save answers to preferences
        PreferencesHandler.saveSelections(this, extraAnswers);

        // Pass answers to RatingActivity
        intent.putStringArrayListExtra("extraAnswers", extraAnswers);

        // Start RatingActivity
        startActivity(intent);
    }
}
