/*
 * Exposes a status bar; Fragments.add hides it when the activity implements this.
 */
package fr.brivevio.osmose;

public interface IStatusBar {
	FragmentStatusbar getStatusBar();
}
