package app.support;

/**
 * A source of records for a Repository.
 */
public interface Source {
}
