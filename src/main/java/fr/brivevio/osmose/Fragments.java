package fr.brivevio.osmose;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import java.lang.ref.WeakReference;

/**
 * Static helpers bound to one activity through weak references, so holding them never keeps the
 * activity alive. init must run first; before it wrActivity is null and every call throws.
 */
public class Fragments {

	private static final boolean DONT_ADD_TO_BACKSTACK = false;
	private static final boolean ADD_TO_BACKSTACK = true;
	private static final int PUSH = 0;
	private static final int REPLACE = 1;
	private static WeakReference<Activity> wrActivity;
	private static WeakReference<DialogFragment> wrDialogFragment;
	public static String PACKAGE;

	/**
	 * A l'ajout d'un fragment, des objets sont vérifiés
	 * afin d'assurer une certaine cohésion :
	 *
	 * <ul>
	 *     <li>l'activité affectée est vivante</li>
	 * </ul>
	 */

	public static void init(Activity activity) {
		// Ends with a dot so a simple class name can be appended.
		PACKAGE = activity.getPackageName() + ".";
		wrActivity = new WeakReference<>(activity);
	}

	/**
	 * Instancie un fragment à partir de son nom. Le nom du fragment est
	 * préfixé par {@code fr.brivevio.Fragment}.
	 *
	 * @param fragmentName Le nom du fragment
	 * @return L'instance du fragment donné.
	 * Renvoie null si l'activité n'existe plus.
	 */
	public static Fragment instantiate(String fragmentName) {
		// Null when the activity was collected; the add methods then return without doing
		// anything.
		Activity activity = wrActivity.get();
		return activity != null ? Fragment.instantiate(activity, "fr.brivevio.Fragment" + fragmentName) : null;
	}

	/**
	 * Dépile le fragment courant.
	 *
	 * @return false si l'action de dépiler a échoué, true autrement.
	 */
	public static boolean pop() {
		// Only an IllegalStateException from the manager gives false; a collected or destroyed
		// activity still gives true. popBackStack itself is asynchronous.
		Activity activity = wrActivity.get();
		if (activity != null && !activity.isDestroyed()) {
			try {
				activity.getFragmentManager().popBackStack();
			} catch (IllegalStateException ignored) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Clôture tous les fragments existants.
	 */
	public static void clear() {
		Activity activity = wrActivity.get();
		if (activity != null && !activity.isDestroyed()) {
			FragmentManager manager = activity.getFragmentManager();
			// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. Fragments
			// committed without an entry, as by load, stay in place.
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Ajoute un nouveau fragment avec les animations d'ouverture et de
	 * fermeture par défaut.
	 *
	 * @param fragment       L'instance du nouveau fragment à ajouter.
	 * @param mode           PUSH (pour pousser) OU REPLACE (pour remplacer).
	 * @param addToBackstack Doit-on ajouter à la pile d'activité ?
	 * @param transition     La transition demandée (ignorée, les animations par défaut s'appliquent).
	 */
	private static void add(Fragment fragment, String tag, int mode, boolean addToBackstack,
	                        int transition) {

		Activity activity = wrActivity.get();
		// A null fragment, for example from instantiate after the activity is gone, is dropped
		// silently.
		if (activity == null || fragment == null || activity.isDestroyed()) {
			return;
		}

		// Status bar and keyboard are cleared before every navigation so neither stays over the
		// new screen.
		if (activity instanceof IStatusBar) {
			((IStatusBar) activity).getStatusBar().hide();
		}

		Utils.hideKeyboard(activity);

		FragmentManager manager = activity.getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.animator.fragment_open_enter, R.animator.fragment_open_exit,
				R.animator.fragment_close_enter, R.animator.fragment_close_exit);
		if (mode == PUSH) {
			transaction.add(R.id.main, fragment, tag);
			// Faire disparaitre le fragment actuel (sans le retirer du backstack).
			Fragment oldFragment = manager.findFragmentById(R.id.main);
			// The transaction is not committed yet, so the lookup above still returns the fragment
			// currently in R.id.main, or null for the very first one. PUSH keeps it alive and
			// hidden rather than destroyed as with REPLACE.
			if (oldFragment != null) {
				transaction.hide(oldFragment);
			}
		} else {
			transaction.replace(R.id.main, fragment, tag);
		}

		// The tag doubles as the back-stack entry name.
		if (addToBackstack)
			transaction.addToBackStack(tag);

		// commit throws IllegalStateException once the activity has saved its state; nothing here
		// catches it.
		transaction.commit();
	}


	/**
     * Ajoute un nouveau fragment pour le remplacer l'actuel.
	 *
	 * @param fragment         L'instance du nouveau fragment à ajouter.
	 * @param enter            L'animation d'entrée du nouveau fragment.
	 * @param exit             L'animation de sortie du nouveau fragment.
	 * @param popEnter         L'animation d'entrée à la sortie du nouveau fragment.
	 * @param popExit          L'animation de sortie à la sortie du nouveau fragment.
	 * @param mode             PUSH (pour pousser) OU REPLACE (pour remplacer).
	 * @param addToBackstack   Doit-on ajouter à la pile d'activité ?
	 */
	public static void add(Fragment fragment, String tag,
						   int mode, boolean addToBackstack,
						   int enter, int exit, int popEnter, int popExit) {

		Activity activity = wrActivity.get();
		if (activity == null || fragment == null || activity.isDestroyed()) {
			return;
		}

		if (activity instanceof IStatusBar) {
			((IStatusBar) activity).getStatusBar().hide();
		}

		Utils.hideKeyboard(activity);

		FragmentManager manager = activity.getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Arguments go in setCustomAnimations order: enter, exit, popEnter, popExit. A 0 means no
		// animation for that slot.
		transaction.setCustomAnimations(enter, exit, popEnter, popExit);
		if (mode == PUSH) {
			transaction.add(R.id.main, fragment, tag);
			// Faire disparaitre le fragment actuel (sans le retirer du backstack).
			Fragment oldFragment = manager.findFragmentById(R.id.main);
			if (oldFragment != null) {
				transaction.hide(oldFragment);
			}
		} else {
			transaction.replace(R.id.main, fragment, tag);
		}

		if (addToBackstack)
			transaction.addToBackStack(tag);

		transaction.commit();
	}

	public static void load(String fragmentName) {
		// No back-stack entry, so Back will not return from this screen and clear() won't remove
		// it.
		add(instantiate(fragmentName), null, PUSH, DONT_ADD_TO_BACKSTACK, 0);
	}

	public static void load(Fragment fragment, String tag) {
		add(fragment, tag, PUSH, DONT_ADD_TO_BACKSTACK, 0);
	}

	public static void push(Fragment fragment) {
		add(fragment, null, PUSH, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	public static void replace(Fragment fragment) {
		add(fragment, null, REPLACE, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	public static void pushWithoutTransition(Fragment fragment) {
		add(fragment, null, PUSH, ADD_TO_BACKSTACK, 0);
	}

	public static void replaceWithoutTransition(Fragment fragment) {
		add(fragment, null, REPLACE, ADD_TO_BACKSTACK, 0);
	}

	public static void pushWithFadeTransition(Fragment fragment) {
		add(fragment, null, PUSH, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	}

	public static void replaceWithFadeTransition(Fragment fragment) {
		add(fragment, null, REPLACE, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	}

	public static void pushWithCustomTransition(Fragment fragment, int commenceTransition, int finishTransition) {
		// Only enter and popExit animate; exit and popEnter are 0 and therefore instant.
		add(fragment, null, PUSH, ADD_TO_BACKSTACK, commenceTransition, 0, 0, finishTransition);
	}

	public static void replaceWithCustomTransition(Fragment fragment,
	                                               int commenceTransition, int finishTransition,
	                                               int popEnter, int popExit) {
		add(fragment, null, REPLACE, ADD_TO_BACKSTACK, commenceTransition, finishTransition, popEnter, popExit);
	}

	public static void replaceWithLateralSlideTransition(Fragment fragment) {
		add(fragment, null, REPLACE, ADD_TO_BACKSTACK,
				R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right
		);
	}

	public static void replaceWithVerticalSlideTransition(Fragment fragment) {
		add(fragment, null, REPLACE, ADD_TO_BACKSTACK,
				R.animator.slide_in_bottom, R.animator.slide_out_top,
				R.animator.slide_in_top, R.animator.slide_out_bottom
		);
	}

	public static void push(Fragment fragment, String tag) {
		add(fragment, tag, PUSH, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	public static void replace(Fragment fragment, String tag) {
		add(fragment, tag, REPLACE, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	public static void pushWithoutTransition(Fragment fragment, String tag) {
		add(fragment, tag, PUSH, ADD_TO_BACKSTACK, 0);
	}

	public static void replaceWithoutTransition(Fragment fragment, String tag) {
		add(fragment, tag, REPLACE, ADD_TO_BACKSTACK, 0);
	}

	public static void pushWithFadeTransition(Fragment fragment, String tag) {
		add(fragment, tag, PUSH, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	}

	public static void replaceWithFadeTransition(Fragment fragment, String tag) {
		add(fragment, tag, REPLACE, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	}

	public static void pushWithCustomTransition(Fragment fragment, String tag,
	                                            int commenceTransition, int finishTransition,
	                                            int popEnter, int popExit) {
		add(fragment, tag, PUSH, ADD_TO_BACKSTACK, commenceTransition, finishTransition, popEnter, popExit);
	}

	public static void replaceWithCustomTransition(Fragment fragment, String tag,
	                                               int commenceTransition, int finishTransition,
	                                               int popEnter, int popExit) {
		add(fragment, tag, REPLACE, ADD_TO_BACKSTACK, commenceTransition, finishTransition, popEnter, popExit);
	}

	public static void replaceWithLateralSlideTransition(Fragment fragment, String tag) {
		add(fragment, tag, REPLACE, ADD_TO_BACKSTACK,
				R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right
		);
	}

	public static void replaceWithVerticalSlideTransition(Fragment fragment, String tag) {
		add(fragment, tag, REPLACE, ADD_TO_BACKSTACK,
				R.animator.slide_in_bottom, R.animator.slide_out_top,
				R.animator.slide_in_top, R.animator.slide_out_bottom
		);
	}

	/**
	 * Ajoute le fragment donné à l'actuel. Le nom de l'objet ajouté est
	 * affecté d'un tag correspondant au nom du fragment pour pouvoir être
	 * retrouvé .
	 *
	 * @param fragmentName Le nom du fournisseur de fragment à instancier.
	 */
	public static void push(String fragmentName) {
		// The name is also the tag, so findFragmentByTag can find the screen later.
		add(instantiate(fragmentName), fragmentName, PUSH, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	public static void replace(String fragmentName) {
		add(instantiate(fragmentName), fragmentName, REPLACE, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	public static void pushWithoutTransition(String fragmentName) {
		add(instantiate(fragmentName), fragmentName, PUSH, ADD_TO_BACKSTACK, 0);
	}

	public static void replaceWithoutTransition(String fragmentName) {
		add(instantiate(fragmentName), fragmentName, REPLACE, ADD_TO_BACKSTACK, 0);
	}

	public static void pushWithFadeTransition(String fragmentName) {
		add(instantiate(fragmentName), fragmentName, PUSH, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	}

	public static void replaceWithFadeTransition(String fragmentName) {
		add(instantiate(fragmentName), fragmentName, REPLACE, ADD_TO_BACKSTACK, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	}

	public static void pushWithCustomTransition(String fragmentName,
	                                            int commenceTransition, int finishTransition) {
		add(instantiate(fragmentName), fragmentName, PUSH, ADD_TO_BACKSTACK, commenceTransition, 0, 0, finishTransition);
	}

	public static void replaceWithCustomTransition(String fragmentName,
	                                               int commenceTransition, int finishTransition,
	                                               int popEnter, int popExit) {
		add(instantiate(fragmentName), fragmentName, REPLACE, ADD_TO_BACKSTACK, commenceTransition, finishTransition, popEnter, popExit);
	}

	public static void replaceWithLateralSlideTransition(String fragmentName) {
		add(instantiate(fragmentName), fragmentName, REPLACE, ADD_TO_BACKSTACK,
				R.animator.slide_in_right, R.animator.slide_out_left,
				R.animator.slide_in_left, R.animator.slide_out_right
		);
	}

	public static void replaceWithVerticalSlideTransition(String fragmentName) {
		add(instantiate(fragmentName), fragmentName, REPLACE, ADD_TO_BACKSTACK,
				R.animator.slide_in_bottom, R.animator.slide_out_top,
				R.animator.slide_in_top, R.animator.slide_out_bottom
		);
	}

	/**
	 * Affiche le dialog donné.
	 * Vérifie qu'aucun fragment portant ce tag n'existe déjà.
	 */
	public static void dialog(DialogFragment fragment, String tag) {
		Activity activity = wrActivity.get();

		if (activity == null || activity.isDestroyed()) {
			return;
		}

		FragmentManager fragmentManager = activity.getFragmentManager();
		// The tag guard keeps a second tap from opening the same dialog twice.
		boolean doesntExist = fragmentManager.findFragmentByTag(tag) == null;
		if (doesntExist) {
			fragment.show(fragmentManager, tag);
			// Only the last shown dialog is remembered; earlier ones can no longer be closed
			// through dismissOpenDialog.
			wrDialogFragment = new WeakReference<>(fragment);
		}
	}

	/**
	 * Efface le dialog affiché s'il y en a un.
	 */
	public static void dismissOpenDialog() {
		if (wrDialogFragment != null) {
			DialogFragment dialogFragment = wrDialogFragment.get();
			// A dialog already closed or not shown yet is left alone.
			if (dialogFragment != null && dialogFragment.isVisible()) {
				dialogFragment.dismiss();
			}
		}
	}
}
