// Stands in for the ConstraintLayout solver's SolverVariable, as app.misc.DispatchHolder kind 5 sizes an array of them.
package pools;

public final class RingEntry {
}
