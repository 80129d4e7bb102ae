package fr.brivevio.osmose;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Generated file, so edits are overwritten; the string must match the permission name in the
   * manifest.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="fr.brivevio.osmose.permission.C2D_MESSAGE";
  }
}
