/*
 * Extends the player control bar with a mute toggle pair and a 0 to 100 volume bar, and keeps one
 * VolumeInfo in step with the attached player. Volume changes come from three places: scrubbing
 * the bar calls setVolume, tapping a toggle flips muted, and a VolumeAwarePlayer reports changes
 * through the same ControlListener. Each path updates volumeState and then calls updateVolumeUi.
 * setPlayer moves that listener from the old player to the new one and seeds volumeState from the
 * new player, while attach and detach wire and unwire the view listeners. Two reflective lookups
 * into PlayerControlView are cached in static fields that every instance shares.
 */
package com.velrevan.jdlite.floatingvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.core.common.player.VolumeAwarePlayer;
import app.core.common.player.VolumeInfo;
import app.core.common.player.VolumeObservable;
import app.core.common.player.VolumeUtil;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.velrevan.jdlite.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

public class ToroControlView extends PlayerControlView {

	/**
	 * Each of these three views is null when the inflated layout lacks its id, so every use checks
	 * for null first.
	 */
	public final View volumeOffView;
	public final View volumeUpView;
	public final TimeBar volumeBar;
	public final ControlListener controlListener;

	/**
	 * Single volume record for this view, overwritten field by field rather than replaced.
	 */
	public final VolumeInfo volumeState;

	public ToroControlView(Context context, AttributeSet attrs) {
		super(context, attrs, 0, attrs);
		// Starts unmuted at full volume until setPlayer copies the player's own state.
		volumeState = new VolumeInfo(false, 1.0F);
		volumeOffView = findViewById(R.id.exo_volume_off);
		volumeUpView = findViewById(R.id.exo_volume_up);
		volumeBar = (TimeBar) findViewById(R.id.volume_bar);
		controlListener = new ControlListener();
	}

	/**
	 * Clamps the scrub position to 0..100 and scales it to 0..1. For example, 150 becomes 100 and
	 * then 1.0, while 0 gives volume 0 and marks the state muted. The volume reaches the player
	 * only when it is a SimpleExoPlayer, but the UI is refreshed either way.
	 */
	public void setVolume(long progress) {

		if (progress > 100)
			progress = 100;
		else if (progress < 0)
			progress = 0;
		float f = (float) progress / 100;

		volumeState.muted = f == 0.0F;
		volumeState.volume = f;

		if (getPlayer() instanceof SimpleExoPlayer)
			VolumeUtil.applyVolume(((SimpleExoPlayer) getPlayer()), volumeState);
		updateVolumeUi();
	}

	/**
	 * Static, so the lookup is shared by all instances. The flag is set even when the lookup
	 * fails, so a failed lookup is not retried.
	 */
	public static Field progressField;
	public static boolean progressFieldLookedUp = false;

	public void updateVolumeUi() {

		// Returns early while hidden or detached; the visibility and attach callbacks call this
		// method again, so the update is not lost.
		if (!isVisible()) return;

		if (!ViewCompat.isAttachedToWindow(this)) return;

		// Set only when the button that stays visible after this update already holds focus.
		boolean focusSet = false;

		if (volumeOffView != null) {
			boolean visible = this.volumeState.muted;
			focusSet |= visible && volumeOffView.isFocused();
			volumeOffView.setVisibility(visible ? VISIBLE : GONE);
		}

		if (volumeUpView != null) {
			boolean visible = !this.volumeState.muted;
			focusSet |= visible && volumeUpView.isFocused();
			volumeUpView.setVisibility(visible ? VISIBLE : GONE);
		}

		if (volumeBar != null) {
			// The time bar serves as a percentage scale: duration 100, and position 0 when muted
			// or otherwise volume times 100, so a volume of 0.5 shows at 50.
			volumeBar.setDuration(100);
			volumeBar.setPosition(volumeState.muted ? 0 : (long) (100 * volumeState.volume));
		}

		// Keep focus on whichever volume button is now visible
		if (focusSet) {
			if (!volumeState.muted && volumeUpView != null)
				volumeUpView.requestFocus();
			else if (volumeState.muted && volumeOffView != null)
				volumeOffView.requestFocus();
		}

		// Looks up the declared no-argument method named i on PlayerControlView once, makes it
		// accessible, and invokes it on this view after every refresh. Failures are printed and
		// otherwise ignored.
		if (!hideMethodLookedUp) {
			try {
				hideMethod = PlayerControlView.class.getDeclaredMethod("i");
				hideMethod.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			hideMethodLookedUp = true;
		}

		if (hideMethod != null) {
			try {
				hideMethod.invoke(this);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null after a failed lookup, which turns the invoke step into a no-op.
	 */
	public static Method hideMethod;
	public static boolean hideMethodLookedUp = false;


	@Override
	public void setPlayer(Player newPlayer) {

		final Player original = getPlayer();
		if (original == newPlayer) return;

		// Unregisters from the outgoing player before the swap so it stops pushing volume changes
		// into this view.
		if (original instanceof VolumeAwarePlayer) {
			VolumeAwarePlayer impl = (VolumeAwarePlayer) original;
			if (impl.volumeListeners != null)
				impl.volumeListeners.remove(this.controlListener);
		}

		super.setPlayer(newPlayer);

		final Player player = getPlayer();

		VolumeInfo playerVolume;

		if (player instanceof VolumeAwarePlayer) {
			VolumeAwarePlayer impl = (VolumeAwarePlayer) player;
			playerVolume = impl.volumeInfo;
			// The listener set is created on demand; because it is a set, adding the same
			// ControlListener again leaves a single entry.
			if (impl.volumeListeners == null)
				impl.volumeListeners = new HashSet<>();
			impl.volumeListeners.add(this.controlListener);
		} else {
			// Without volume notifications, the state is read once from the player's float field
			// t, and exactly 0 counts as muted. Any other player defaults to unmuted at full
			// volume.
			if (player instanceof SimpleExoPlayer) {
				float volume = ((SimpleExoPlayer) player).t;
				playerVolume = new VolumeInfo(volume == 0, volume);
			} else {
				playerVolume = new VolumeInfo(false, 1.0F);
			}
		}

		try {
			this.volumeState.muted = playerVolume.muted;
			this.volumeState.volume = playerVolume.volume;
		} catch (Exception e) {
			this.volumeState.muted = playerVolume.muted;
			this.volumeState.volume = playerVolume.volume;
		}

		updateVolumeUi();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Click and scrub listeners are bound only while attached and are removed again in
		// onDetachedFromWindow.
		if (volumeUpView != null) volumeUpView.setOnClickListener(controlListener);
		if (volumeOffView != null) volumeOffView.setOnClickListener(controlListener);
		if (volumeBar != null) volumeBar.addListener(this.controlListener);
		updateVolumeUi();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (volumeUpView != null)
			volumeUpView.setOnClickListener(null);

		if (volumeOffView != null)
			volumeOffView.setOnClickListener(null);

		if (volumeBar != null)
			volumeBar.removeListener(this.controlListener);

		// Detaching also releases the player through setPlayer, which removes the volume listener,
		// so a reattached view needs setPlayer called again.
		setPlayer(null);
	}


	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch so it does not pass through the control bar to views beneath.
		return true;
	}

	@Override
	public void onVisibilityAggregated(boolean isVisible) {
		super.onVisibilityAggregated(isVisible);
		// Refreshes here because updateVolumeUi does nothing while the view is not visible.
		updateVolumeUi();
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (changedView == this) {
			updateVolumeUi();
		}
	}

	/**
	 * One instance serves as the click listener for both toggles, the scrub listener for the
	 * volume bar, and the volume observer on the player.
	 */
	public class ControlListener implements OnClickListener, TimeBar.OnScrubListener, VolumeObservable.Listener {

		@Override
		public void onClick(View v) {

			Player player = playerOf(ToroControlView.this);
			if (!(player instanceof SimpleExoPlayer)) return;

			ToroControlView impl = ToroControlView.this;
			SimpleExoPlayer el = (SimpleExoPlayer) player;

			// Tapping the muted icon unmutes and tapping the speaker icon mutes; the stored volume
			// level is left unchanged.
			if (v == impl.volumeOffView) {
				impl.volumeState.muted = false;
				impl.volumeState.volume = impl.volumeState.volume;
			} else if (v == impl.volumeUpView) {
				impl.volumeState.muted = true;
				impl.volumeState.volume = impl.volumeState.volume;
			}

			VolumeUtil.applyVolume(el, impl.volumeState);
			impl.updateVolumeUi();
		}

		@Override
		public void onScrubStart(TimeBar timeBar, long progress) {
			ToroControlView layout = ToroControlView.this;

			// When scrubbing begins, reads the declared field named P on PlayerControlView from
			// this view as a Runnable and removes any pending posts of it. The field lookup runs
			// only once.
			if (!progressFieldLookedUp) {
				try {
					progressField = PlayerControlView.class.getDeclaredField("P");
					progressField.setAccessible(true);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				progressFieldLookedUp = true;
			}

			Field tParamField = progressField;
			if (tParamField != null) {
				try {
					layout.removeCallbacks((Runnable) tParamField.get(layout));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onScrubMove(TimeBar timeBar, long position) {
			// The bar's duration is 100, so the scrub position is used directly as a percentage.
			setVolume(position);
		}

		@Override
		public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
			// A cancelled scrub still applies its last position.
			setVolume(position);
		}

		@Override
		public void onVolumeChanged(VolumeInfo info) {
			// Mirrors the player's reported state and redraws without calling applyVolume, since
			// the player already holds this volume.
			ToroControlView impl = ToroControlView.this;
			impl.volumeState.muted = info.muted;
			impl.volumeState.volume = info.volume;
			impl.updateVolumeUi();
		}
	}




	/**
	 * Lets the inner listener reach the outer view's player.
	 */
	public static Player playerOf(ToroControlView view) {
		return view.getPlayer();
	}
}
