package c.d.b.b.x;

/**
 * Adds no members, so it behaves exactly like its superclass.
 */
public class e extends c.d.b.b.p.b_2 {}
