package app.tuner;

/**
 * Y-axis scale of the spectrum screen; 1 is the original size.
 */
public class ScaleConfig {
    public int scale = 1;
}
