package com.velrevan.jdlite.c;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevan.jdlite.R;
import com.velrevan.jdlite.listener.FailureListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class VoiceSearchDialog extends DialogFragment implements RecognitionListener {
    private ImageView micImage;
    private SpeechRecognizer recognizer = null;
    private String tag = "VoiceRecognitionActivity";
    private TextView resultText;
    private GifAnimation animation;
    private FailureListener resultListener;

    public static VoiceSearchDialog newInstance() {
        VoiceSearchDialog f = new VoiceSearchDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    private void startListening(){
        try {
            animation.start();
            animation.setOneShot(false);
        }catch (Exception e){e.printStackTrace();}
        micImage.setImageDrawable(animation);
        if (getActivity() != null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            recognizer.setRecognitionListener(this);
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", "en");
            intent.putExtra("calling_package", getActivity().getPackageName());
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "web_search");
            intent.putExtra("android.speech.extra.MAX_RESULTS", 3);
            intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
            recognizer.startListening(intent);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            resultListener = (FailureListener) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            resultListener = (FailureListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        try {
            if (getActivity() != null && getView() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }catch (Exception e){e.printStackTrace();}
        return dialog;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setAttributes(window.getAttributes());
            getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        return inflater.inflate(R.layout.jd_voice_search, container);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            if (recognizer != null) {
                recognizer.cancel();
                recognizer.stopListening();
                recognizer.destroy();
                recognizer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onEndOfSpeech() {
    }
    @Override
    public final void onError(int errorCode) {
        Log.d("Kiran", "errorCode===========" + errorCode);
        String errorMessage;
        switch (errorCode) {
            case 1:
                errorMessage = "Network timeout";
                break;
            case 2:
                errorMessage = "Network error";
                break;
            case 3:
                errorMessage = "Audio recording error";
                break;
            case '\u0004':
                errorMessage = "error from server";
                break;
            case '\u0005':
                errorMessage = "Client side error";
                break;
            case '\u0006':
                errorMessage = "No speech input";
                break;
            case '\u0007':
                errorMessage = "No match";
                break;
            case '\b':
                errorMessage = "RecognitionService busy";
                break;
            case '\t':
                errorMessage = "Insufficient permissions";
                break;
            default:
                errorMessage = "Didn't understand, please try again.";
                break;
        }
        if(errorCode==7){
            recognizer.cancel();
            recognizer.stopListening();
            if (recognizer != null) {
                recognizer.destroy();
                recognizer = null;
            }
            try {
                animation.stop();
                resultText.setText("Speak Now");
            }catch (Exception e){e.printStackTrace();}
            startListening();
        }
        Log.d("Kiran", "FAILED " + errorMessage);
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
        Log.d("Kiran", "onEvent===========" + eventType);
    }

    @Override
    public final void onPartialResults(Bundle results) {
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null && matches.size() > 0) {
            resultText.setText(matches.get(0));
        }
        String partialResults = "";
        Iterator<String> iterator = matches != null ? matches.iterator() : new ArrayList<String>().iterator();
        while (iterator.hasNext()) {
            partialResults += iterator.next()+ "\n";
            Log.d("Kiran", "partialResults===========" + partialResults);
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {

    }

    @Override
    public final void onResults(Bundle results) {
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null && matches.size() > 0&&resultListener!=null) {
            resultListener.onFailure(matches.get(0));
            recognizer.cancel();
            recognizer.stopListening();
            if (recognizer != null) {
                recognizer.destroy();
                recognizer = null;
            }
            if(getDialog()!=null)getDialog().dismiss();
        }
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        Log.d("Kiran", "rmsdB===========" + rmsdB);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
            int i = (int) ((300 * getResources().getDisplayMetrics().density));
            getDialog().getWindow().setLayout(i, i);
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultText = (TextView) view.findViewById(R.id.result_text);
        micImage = (ImageView) view.findViewById(R.id.img_search_mic);
        resultText.setText("Speak Now");
        try {
            animation=new GifAnimation(getResources().openRawResource(R.raw.mike_animation_android));
        }catch (Exception e){e.printStackTrace();}
        startListening();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                boolean isTrue=false;
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (recognizer != null) {
                        recognizer.cancel();
                        recognizer.stopListening();
                        recognizer.destroy();
                        recognizer = null;
                    }
                    if (getDialog() != null)
                        getDialog().dismiss();
                    isTrue = true;
                }
                return isTrue;
            }
        });
    }
}
