package banner;

/**
 * Size of a banner ad. STANDARD is the regular 320x50 banner.
 */
public enum BannerSize {
    STANDARD
}
