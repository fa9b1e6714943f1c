/*
 * Maps one object to another through a single apply method.
 */
package app.tasks2;

public interface Transformer {

    Object apply(Object obj);

}
