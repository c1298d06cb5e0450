package esa.neliota.internal;

/**
 * The archive's publishing interface to the website.
 */
public interface ArcPublIF {
}
