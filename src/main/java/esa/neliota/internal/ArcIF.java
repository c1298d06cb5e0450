package esa.neliota.internal;

/**
 * The archive's interface for receiving the telescope's records.
 */
public abstract class ArcIF {
}
