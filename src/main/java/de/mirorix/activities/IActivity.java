package de.mirorix.activities;

/**
 * Role of the app's own screen activities.
 */
public interface IActivity {
}
