package app.data2;

/**
 * Options a Repository is built with.
 */
public class StoreOptions {
}
