package com.velrevan.android.speechutils.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.velrevan.jdlite.R;
import org.speech.android.utils.view.MicButtonPressController;

import java.util.ArrayList;
import java.util.List;

public class MicButton extends ImageButton{
	public enum MicState{
		INIT,
		WAITING,
		RECORDING,
		LISTENING,
		TRANSCRIBING,
		ERROR,
	}
	
	
	/**
	 * Lower bound of the volume scale; VOLUME_RANGE is its width, so levels span 15 to 30.
	 */
	private static final int VOLUME_MIN = 15;
	private static final int VOLUME_RANGE = 15;
	
	public Animation fadeAnimation;
	public Drawable idleDrawable;
	public Drawable transcribingDrawable;
	public Drawable waitingDrawable;
	
	public List<Drawable> recordingDrawables;
	
	/** Current recording volume level (0 = min, maxLevel = max) **/
	public int currentLevel = 0;
	
	/** Maximum index in recordingDrawables **/
	public int maxLevel;

	@SuppressWarnings("deprecation")
	public MicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Drawables, animation and touch listener are left unloaded in the layout editor, so
		// setState and setVolumeLevel would hit nulls there.
		if(!this.isInEditMode()){
			Resources resources = getResources();
			idleDrawable = resources.getDrawable(R.drawable.button_mic);
			transcribingDrawable = resources.getDrawable(R.drawable.button_mic_transcribing);
			waitingDrawable = resources.getDrawable(R.drawable.button_mic_waiting);
			
			recordingDrawables = new ArrayList<>();
			recordingDrawables.add(resources.getDrawable(R.drawable.button_mic_recording_0));
			recordingDrawables.add(resources.getDrawable(R.drawable.button_mic_recording_1));
			recordingDrawables.add(resources.getDrawable(R.drawable.button_mic_recording_2));
			recordingDrawables.add(resources.getDrawable(R.drawable.button_mic_recording_3));
			// Index of the last recording drawable; adding drawables above widens the volume scale
			// automatically.
			maxLevel = recordingDrawables.size() - 1;	
			fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_inout_inf);
			setOnTouchListener(new MicButtonPressController(this));
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setState(MicState newState){
		Drawable newDrawable = null;		
		switch(newState){
		case INIT: 
			setEnabled(true); 
			clearAnimation();
			newDrawable = idleDrawable;
			break;
		case WAITING:
			setEnabled(false);
			newDrawable = waitingDrawable;
			break;
		// Returns without touching the background, so the drawable last set by setVolumeLevel
		// stays shown.
		case RECORDING:
			setEnabled(true);
			return;
		case LISTENING: 
			setEnabled(true);
			currentLevel = 0;
			newDrawable = recordingDrawables.get(0);
			break;
		// Returns early so the fade animation started here is not cleared or replaced; only INIT
		// and ERROR clear it.
		case TRANSCRIBING: 
			setEnabled(true);
			setBackgroundDrawable(transcribingDrawable);
			startAnimation(fadeAnimation);
			return;
		case ERROR: 
			setEnabled(true);
			clearAnimation();
			newDrawable = idleDrawable;
			break;
		default:
			return;
		}
		setBackgroundDrawable(newDrawable);
	}
	
	/**
	 * Set one of maxLevel+1 levels of recording volume
	 */
	public void setVolumeLevel(float volume){
		// Maps volume 15..30 onto 0..maxLevel, truncating toward zero; with maxLevel 3, a volume
		// of 25 gives (10/15)*3 = 2.0, so level 2.
		int newLevel = (int)((volume - VOLUME_MIN)/VOLUME_RANGE * maxLevel);
		// Volumes below VOLUME_MIN give a negative level, clamped to the quiet drawable.
		newLevel = Math.max(0, newLevel);
		newLevel = Math.min(newLevel, maxLevel);
		// The background is only swapped when the level changes, so repeated calls at the same
		// volume cost nothing.
		if(newLevel != currentLevel){
			currentLevel = newLevel;
			setBackgroundDrawable(recordingDrawables.get(currentLevel));
		}
	}
	
	
}
