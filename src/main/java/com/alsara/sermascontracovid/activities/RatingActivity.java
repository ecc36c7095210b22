/*
 * Runs a ten-item self-assessment, one statement at a time, recording a score of 0 to 3 per
 * statement and then handing the list to RatingResultActivity. questionIndex and answers move in
 * step: each answer advances both by one, and Back removes the last answer and steps back, so
 * answers.size() equals questionIndex while a question is showing. fillData redraws the screen for
 * the current index, or launches the results once the index passes the last question. When the
 * results screen returns, this activity finishes itself.
 */
package com.alsara.sermascontracovid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsara.sermascontracovid.R;

import java.util.ArrayList;

public class RatingActivity extends AppCompatActivity {

    private TextView titleTV;
    private TextView questionTV;
    private ProgressBar progressBar;
    private ImageView imageView;

    /**
     * questions holds the statements in display order; answers holds one score per answered
     * question, in the same order.
     */
    private ArrayList<String> questions;
    private ArrayList<Integer> answers;
    /**
     * Index of the question currently on screen; it equals questions.size() once all have been
     * answered.
     */
    private int questionIndex;

    /**
     * Request code that lets onActivityResult recognise the return from the results screen.
     */
    private static final int REQUEST_ADVICE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        // make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // get references to views
        titleTV = findViewById(R.id.titleTV);
        questionTV = findViewById(R.id.questionTV);
        progressBar = findViewById(R.id.progressbar);
        imageView = findViewById(R.id.imageview);

        // initialize data
        prepareData();
        // prepareData must run before fillData, which reads questions.size().
        questionIndex = 0;
        answers = new ArrayList<>();
        fillData();
    }

    private void prepareData() {
        questions = new ArrayList<>();
        questions.add("No sé que hacer ni por dónde empezar");
        questions.add("No puedo evitar que me vengan a la cabeza situaciones críticas recientes. No logro desconectar del trabajo");
        questions.add("Me mantengo distante, me molesta el trato con la gente, estoy irascible incluso en casa");
        questions.add("Siento que estoy descuidando a muchas personas que requieren de mi ayuda");
        questions.add("Tengo dificultades para pensar y tomar decisiones, tengo muchas dudas, he entrado en una especie de estado de bloqueo emocional");
        questions.add("Siento reacciones fisiológicas intensas (sobresaltos, sudoración, mareos, falta de respiración, insomnio, etc.) relacionadas con la situación actual de crisis");
        questions.add("Me siento en estado de alerta permanente. Creo que mis reacciones ahora ponen en riesgo a otros pacientes, a mis colegas o a mí mismo/a");
        questions.add("La preocupación por contagiarme me provoca una tensión difícil de soportar");
        questions.add("Tengo miedo por si voy a contagiar a mi familia");
        questions.add("Tengo dificultades para empatizar con el sufrimiento de los pacientes o conectar con su situación (distanciamiento emocional, anestesia afectiva)");
    }

    private void fillData() {
        if (questionIndex < questions.size()) {
            // set title
            String title = String.format("Pregunta %d de %d",questionIndex+1,questions.size());
            titleTV.setText(title);
            // set question
            questionTV.setText(questions.get(questionIndex));
            // set progressbar
            int progress = Math.round((questionIndex+1)*100.0f/questions.size());
            progressBar.setProgress(progress);
            // set icon
            switch (questionIndex) {
                case 0:
                    imageView.setImageResource(R.drawable.question_icon_head_question);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.question_icon_head_unplug);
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
        } else {
            // all questions have been answered, show results
            showResults();
        }
    }

    /**
     * The answers list travels as an extra under the key answers, which RatingResultActivity reads
     * to total the score.
     */
    private void showResults() {
        Intent intent = new Intent(this, RatingResultActivity.class);
        intent.putIntegerArrayListExtra("answers", answers);
        startActivityForResult(intent, REQUEST_ADVICE);
    }

    // called when a button is clicked
    public void buttonClicked(View v) {
        // Once every question is answered, further taps are ignored while the results open.
        if (questionIndex >= questions.size()) {
            return;
        }

        // Each answer button maps to a score of 0 to 3, so with ten questions the total ranges
        // from 0 to 30. Any other view id records 0.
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
                // should not happen
                answers.add(0);
                break;
        }

        // Advancing after recording keeps answers.size() equal to questionIndex; after the last
        // answer the index reaches questions.size() and fillData shows the results.
        questionIndex++;
        fillData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the results screen, whatever its result code, closes the questionnaire
        // so Back does not land on it again.
        if (requestCode == REQUEST_ADVICE) {
            // close activity
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back undoes one answer: decrementing first makes questionIndex the position of the last
        // answer, and remove(int) drops it by index, not by value. Example: after three answers,
        // index 3 becomes 2 and answers[2] is removed. At the first question Back leaves the
        // screen normally.
        if (questionIndex > 0) {
            questionIndex--;
            answers.remove(questionIndex);
            fillData();
        } else {
            super.onBackPressed();
        }
    }

}
