package app.entity;

/**
 * Options of a RecordDao query.
 */
public class QueryOptions {
}
