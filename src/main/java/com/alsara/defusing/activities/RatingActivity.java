/*
 * Runs a ten-question rating quiz, one question per screen, and passes the scores to
 * RatingResultActivity. onCreate loads the questions and lays out one of them invisibly. The first
 * window-focus event reads that text size, fixes the auto-size range and only then shows question
 * one. Each button press stores a score from 0 to 3 and advances; back steps to the previous
 * question and drops its score. After the last answer the results screen opens for a result, and
 * when it returns this activity finishes too.
 */
package com.alsara.defusing.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.alsara.defusing.R;

import java.util.ArrayList;

public class RatingActivity extends AppCompatActivity {

    /**
     * Index of the question on screen. answers always holds exactly questionIndex scores, which
     * onBackPressed relies on when removing the last one.
     */
    private int questionIndex;
    private ArrayList<String> questions;
    private ArrayList<Integer> answers;

    private TextView titleTV;
    private AppCompatTextView questionTV;
    private ProgressBar progressBar;
    private ImageView imageView;

    private static final int REQUEST_ADVICE = 100;
    /**
     * The value -1 means not yet measured; onWindowFocusChanged uses it as a run-once flag.
     */
    private int maxTextSize = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titleTV = findViewById(R.id.titleTV);
        questionTV = findViewById(R.id.questionTV);
        progressBar = findViewById(R.id.progressbar);
        imageView = findViewById(R.id.imageview);

        prepareData();
        questionIndex = 0;
        answers = new ArrayList<>();
        findMaxTextSize();
    }

    // Lays out the question text invisibly so its size can be read once the window has focus
    private void findMaxTextSize() {
        questionTV.setTextColor(Color.TRANSPARENT);
        questionTV.setText(getResources().getString(R.string.RatingQuestion_05));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can change many times, but the -1 check makes measuring and showing the first
        // question happen only once. For example, a measured size of 48.7 px floors to 48 and
        // becomes 47.
        if (maxTextSize == -1){
            maxTextSize = (int) Math.floor(questionTV.getTextSize()) - 1;

            // Restores a visible color after findMaxTextSize hid the measuring text, before the
            // first real question is drawn.
            questionTV.setTextColor(getResources().getColor(R.color.texto_azul));
            fillData();
        }
    }

    private void prepareData() {
        questions = new ArrayList<>();

        questions.add(getResources().getString(R.string.RatingQuestion_00));
        questions.add(getResources().getString(R.string.RatingQuestion_01));
        questions.add(getResources().getString(R.string.RatingQuestion_02));
        questions.add(getResources().getString(R.string.RatingQuestion_03));
        questions.add(getResources().getString(R.string.RatingQuestion_04));
        questions.add(getResources().getString(R.string.RatingQuestion_05));
        questions.add(getResources().getString(R.string.RatingQuestion_06));
        questions.add(getResources().getString(R.string.RatingQuestion_07));
        questions.add(getResources().getString(R.string.RatingQuestion_08));
        questions.add(getResources().getString(R.string.RatingQuestion_09));
    }

    private void fillData() {
        // Auto-sizing is pinned to a one-pixel band just under the measured size, so every
        // question gets nearly the same size. With maxTextSize 47, the text may only be 46 or 47
        // px.
        questionTV.setAutoSizeTextTypeUniformWithConfiguration(maxTextSize - 1, maxTextSize, 1, TypedValue.COMPLEX_UNIT_PX);
        // Reaching questions.size() means every question has an answer, so the results screen
        // opens instead.
        if (questionIndex < questions.size()){
            String title = String.format(getResources().getString(R.string.RatingQuestionNumber), (questionIndex + 1), questions.size());
            titleTV.setText(title);
            questionTV.setText(questions.get(questionIndex));

            // Progress counts the question being shown, not the ones answered, and the float
            // division keeps the rounding exact. With 10 questions, index 0 gives 10 and index 9
            // gives 100.
            int progress = Math.round((questionIndex + 1) * 100 /(float) questions.size());
            progressBar.setProgress(progress);

            // Icons follow question order; an index with no case keeps the previous image.
            switch (questionIndex){
                case 0:
                    imageView.setImageResource(R.drawable.question_icon_head_unplug);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.question_icon_head_question);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.question_icon_head_anger);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.question_icon_head_people);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.question_icon_head_lock);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.question_icon_head_physical);
                    break;
                case 6:
                    imageView.setImageResource(R.drawable.question_icon_head_alert);
                    break;
                case 7:
                    imageView.setImageResource(R.drawable.question_icon_head_illness);
                    break;
                case 8:
                    imageView.setImageResource(R.drawable.question_icon_head_virus);
                    break;
                case 9:
                    imageView.setImageResource(R.drawable.question_icon_head_heart);
                    break;

            }
        }
        else
            showResults();
    }

    private void showResults() {
        // Pass on the extra answers received by this screen
        ArrayList<String> extraAnswers = getIntent().getStringArrayListExtra("extraAnswers");

        // Show identified problems and advice
        Intent intent = new Intent(this, RatingResultActivity.class);
        // Scores are in question order, one per question.
        intent.putIntegerArrayListExtra("answers", answers);
        intent.putStringArrayListExtra("extraAnswers", extraAnswers);
        // Started for a result so that onActivityResult can close this screen when the results
        // screen returns.
        startActivityForResult(intent, REQUEST_ADVICE);
    }

    /**
     * Buttons map to scores 0-3, and any other view counts as 0. Each click appends exactly one
     * answer, which keeps answers.size() equal to questionIndex; clicks after the last answer are
     * ignored.
     */
    public void buttonClicked(View v) {
        if (questionIndex >= questions.size())
            return;

        switch (v.getId()) {
            case R.id.Button_0:
                answers.add(0);
                break;
            case R.id.Button_1:
                answers.add(1);
                break;
            case R.id.Button_2:
                answers.add(2);
                break;
            case R.id.Button_3:
                answers.add(3);
                break;
            default:
                answers.add(0);
                break;
        }

        // The index advances only after the score is stored, so the size invariant holds when
        // fillData runs.
        questionIndex +=1;
        fillData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancel, ends the quiz, so going back from the results
        // screen skips this activity.
        if (requestCode == REQUEST_ADVICE)
            finish();
    }

    @Override
    public void onBackPressed() {
        // Because answers.size() equals questionIndex, removing at the decremented index drops the
        // most recent score; the int argument selects removal by position. From question 4 (index
        // 3), back removes answers[2] and shows question 3 again.
        if (questionIndex > 0){
            questionIndex -=1;
            answers.remove(questionIndex);
            fillData();
        }
        else
            super.onBackPressed();
    }
}
