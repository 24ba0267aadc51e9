package app.entity;

/**
 * The key of a stored entity.
 */
public class EntityKey {
}
