package app.compat;

/** The argument class of an accessibility action; only its class object is used. */
public final class MoveGranularityArgs {
}
