package fr.brivevio.osmose;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Bottom status bar with three modes. Every state change runs on the main thread through the
 * handler, and the three flags track where the slide animations stand.
 */
public class FragmentStatusbar extends Fragment {

	/**
	 * Bound to the main looper so the public show methods can be called from any thread and still
	 * touch views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View fragmentView;
	// Le TextView dans lequel on peut écrire un message.
	private TextView txtMessage;
	// Le contour de triangle orange lorsqu'il s'agit d'un avertissement.
	private View warningSign;
	// Le spinner de chargement.
	private View progressBar;
	// Le conteneur.
	private View llPostSigns;
	// Si la barre de statut apparait.
	private boolean isShowing;
	// Si la barre de statut est visible.
	private boolean isShown;
	// Si la barre de statut disparait.
	private boolean isHiding;
	/**
	 * currentMode starts at 0, equal to MODE_INFORMATION. The first showInformation call therefore
	 * skips changeMode, and the layout's own visibility for the icon container stays in place.
	 */
	private static final int MODE_INFORMATION = 0;
	private static final int MODE_LOADING = 1;
	private static final int MODE_WARNING = 2;
	// Le dernier mode utilisé.
	private int currentMode;
	private String currentMessage;
	private int currentColor;

	//
	// Les listeners d'animation qui affichent ou masquent la barre.
	//

	/**
	 * Listener qui affiche la barre lorsqu'une animation commence.
	 */
	private final Animation.AnimationListener showOnStart = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// Set at start because a previous hide leaves the view INVISIBLE. isShown turns true
			// here, before the slide finishes, so show() won't cut a running slide-in short.
			fragmentView.setVisibility(View.VISIBLE);
			isShown = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isShowing = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
	};

	/**
	 * Listener qui masque la barre en fin d'animation.
	 */
	private final Animation.AnimationListener hideOnEnd = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// La barre n'est plus visible.
			fragmentView.setVisibility(View.INVISIBLE);
			// Both flags drop only once the slide-out completes, so hide() stays a no-op until
			// then.
			isShown = false;
			isHiding = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_statusbar, container, false);
		fragmentView.setClickable(false);
		fragmentView.setOnClickListener(view -> hide());
		txtMessage = fragmentView.findViewById(R.id.txtMessage);
		warningSign = fragmentView.findViewById(R.id.imgWarning);
		progressBar = fragmentView.findViewById(R.id.progressBar);
		llPostSigns = fragmentView.findViewById(R.id.llPostSigns);

		return fragmentView;
	}

	/**
	 * Change la couleur de fond de la barre.
	 */
	private void changeColor(int color) {
		fragmentView.setBackgroundColor(color);
		currentColor = color;
	}

	/**
	 * Change le message.
	 */
	private void changeMessage(String message) {
		txtMessage.setText(message);
		currentMessage = message;
	}

	/**
	 * Change le mode (message, avertissement..) de la barre de status.
	 *
	 * @param mode Le mode
	 */
	private void changeMode(int mode) {
		// Information hides the whole icon container and leaves both icons as they were. Any other
		// mode value changes no view but is still recorded.
		if (mode == MODE_INFORMATION) {
			llPostSigns.setVisibility(View.GONE);
		} else if (mode == MODE_LOADING) {
			warningSign.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			llPostSigns.setVisibility(View.VISIBLE);
		} else if (mode == MODE_WARNING) {
			progressBar.setVisibility(View.GONE);
			warningSign.setVisibility(View.VISIBLE);
			llPostSigns.setVisibility(View.VISIBLE);
		}
		currentMode = mode;
	}

	/**
	 * Change le message de la barre de status pour en un simple message info.
	 *
	 * @param message Le message a afficher.
	 */
	public void showInformation(String message, boolean immediately) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (currentColor != Colors.GREEN) {
					changeColor(Colors.GREEN);
				}

				if (currentMode != MODE_INFORMATION) {
					changeMode(MODE_INFORMATION);
				}

				if (currentMessage != message) {
					changeMessage(message);
				}

				if (immediately) show();
				else slideUp();
			}
		});
	}

	/**
	 * Change le message de la barre de status pour en un simple message
	 * de chargement.
	 *
	 * @param message Le message a afficher.
	 */
	public void showLoading(String message, boolean immediately) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (currentColor != Colors.GREEN) {
					changeColor(Colors.GREEN);
				}

				if (currentMode != MODE_LOADING) {
					changeMode(MODE_LOADING);
				}

				if (currentMessage != message) {
					changeMessage(message);
				}

				if (immediately) show();
				else slideUp();
			}
		});
	}

	/**
	 * Change le message de la barre de status pour un message
	 * d'avertissement.
	 *
	 * @param message Le message a afficher.
	 */
	public void showWarning(String message, boolean immediately) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (currentColor != Colors.ORANGE) {
					changeColor(Colors.ORANGE);
				}

				if (currentMode != MODE_WARNING) {
					changeMode(MODE_WARNING);
				}

				if (currentMessage != message) {
					changeMessage(message);
				}

				// Only a warning makes the bar tappable, so a tap reaches the click listener set
				// in onCreateView and hides it. hide() turns this back off.
				fragmentView.setClickable(true);
				fragmentView.setFocusable(true);
				fragmentView.setFocusableInTouchMode(true);

				if (immediately) show();
				else slideUp();
			}
		});
	}

	/**
	 * Affiche la barre de statut directement, sans animation.
	 */
	private void show() {
		if (!isShown) {
			// Drops any running slide and the translation kept by fill-after, so the bar sits at
			// its layout position.
			fragmentView.clearAnimation();
			fragmentView.setVisibility(View.VISIBLE);
			isShown = true;
			isShowing = false;
			isHiding = false;
		}
	}

	/**
	 * Affiche la barre de status via une animation de glissement vers le haut.
	 */
	private void slideUp() {
		// Restarts neither a visible bar nor a slide-in already under way. A slide-out in progress
		// is replaced by the slide-in.
		if (!isShown && !isShowing) {
			isHiding = false;
			isShowing = true;
			isShown = false;

			Animation slideInFromBottomAnimation = newSlideInFromBottomAnimation();

			fragmentView.clearAnimation();
			fragmentView.startAnimation(slideInFromBottomAnimation);
		}
	}

	/**
	 * Affiche un avertissement indiquant qu'Osmose n'a pas d'accès à internet.
	 */
	public void showOffline() {
		showWarning("Pas de connexion à Internet.", false);
	}

	/**
	 * Masque la barre de statut quel que soit son affichage.
	 */
	public void hide() {
		// Flags change at once on the calling thread, while the animation starts later on the main
		// thread. A second call before it runs does nothing.
		if ((isShown || isShowing) && !isHiding) {
			isHiding = true;
			isShowing = false;
			isShown = false;

			final Animation slideOutToBottomAnimation = newSlideOutToBottomAnimation();
			handler.post(new Runnable() {
				@Override
				public void run() {
					fragmentView.clearAnimation();
					fragmentView.startAnimation(slideOutToBottomAnimation);
				}
			});
		}

		fragmentView.setClickable(false);
		fragmentView.setFocusable(false);
		fragmentView.setFocusableInTouchMode(false);
	}

	/**
	 * Créée une nouvelle animation permettant de faire apparaitre la barre
	 * de statut du bas de l'écran.
	 *
	 * @return L'animation construite
	 */
	private Animation newSlideInFromBottomAnimation() {
		// Y goes from 1.0 to 0.0 of the view's own height: a 48 px bar starts 48 px below its
		// place and rises over 700 ms.
		Animation slideInFromBottomAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		slideInFromBottomAnimation.setDuration(700);
		// Keeps the final position after the animation ends.
		slideInFromBottomAnimation.setFillAfter(true);
		slideInFromBottomAnimation.setAnimationListener(showOnStart);
		return slideInFromBottomAnimation;
	}

	/**
	 * Créée une nouvelle animation permettant de faire disparaitre la barre
	 * de statut vers le bas de l'écran.
	 *
	 * @return L'animation construite
	 */
	private Animation newSlideOutToBottomAnimation() {
		// Mirror of the slide-in: from its place down by its own height.
		Animation slideOutToBottomAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
		);
		slideOutToBottomAnimation.setDuration(700);
		// Ne pas remettre la vue à sa position initiale après l'animation.
		slideOutToBottomAnimation.setFillAfter(true);
		// Masquer la vue en fin d'animation.
		slideOutToBottomAnimation.setAnimationListener(hideOnEnd);
		return slideOutToBottomAnimation;
	}
}
