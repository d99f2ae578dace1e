/*
 * A yes-or-no test applied to one input of any type.
 */
package predicates;

public interface InputPredicate {
  boolean apply(Object input);
}
