package c.d.b.b.x;

/**
 * Adds no members, so it behaves exactly like its superclass.
 */
public class d extends c.d.b.b.p.e.a_2 {}
