/*
 * Combines several conditions under one operator into a single SQL fragment with its bindings. The
 * static factories drop null and VoidCondition inputs. If fewer than two inputs remain, they
 * return the lone condition, or VoidCondition when none is left, rather than a one-element
 * composite. add() flattens nested composites that use the same operator into one flat list.
 * getSQL and getBindings walk that list in the same order, so each binding lines up with its
 * placeholder.
 */
package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public final class CompositeCondition implements Condition
{
    private final Operator operator;
    /**
     * Order matters: fragments are joined and bindings concatenated in this list order.
     */
    private final List<Condition> conditions = new ArrayList<>();

    /**
     * Copies the collection as given, with no filtering of null or void entries and no flattening
     * of nested composites.
     */
    private CompositeCondition(Operator operator, Collection<? extends Condition> conditions)
    {
        this.operator = Objects.requireNonNull(operator);
        this.conditions.addAll(conditions);
    }

    private CompositeCondition(Operator operator, Condition left, Condition right)
    {
        this.operator = Objects.requireNonNull(operator);
        add(left);
        add(right);
    }

    /**
     * Dispatches on arity. A single null argument becomes VoidCondition, while a single non-null
     * argument, even a VoidCondition, is returned unchanged.
     */
    public static Condition of(Operator operator, Condition... conditions)
    {
        switch (conditions.length) {
            case 0:
                return VoidCondition.get();
            case 1:
                return Objects.requireNonNullElse(conditions[0], VoidCondition.get());
            case 2:
                return of(operator, conditions[0], conditions[1]);
            default:
                return of(operator, Arrays.asList(conditions));
        }
    }

    /**
     * Keeps the first real condition alone until a second one appears and only then builds a
     * composite. For example, [null, A, Void, B, C] with AND gives A, then composite(A, B), then
     * appends C, producing A AND B AND C. A list holding only nulls and voids yields
     * VoidCondition.
     */
    public static Condition of(Operator operator, Collection<? extends Condition> conditions)
    {
        if (conditions.isEmpty()) {
            return VoidCondition.get();
        }
        CompositeCondition composite = null;
        Condition first = VoidCondition.get();
        for (Condition condition : conditions) {
            if (condition != null && !(condition instanceof VoidCondition)) {
                if (first instanceof VoidCondition) {
                    first = Objects.requireNonNullElse(condition, VoidCondition.get());
                } else if (composite == null) {
                    composite = new CompositeCondition(operator, first, condition);
                } else {
                    composite.add(condition);
                }
            }
        }
        return composite == null ? first : composite;
    }

    /**
     * A null or void side simply yields the other side, with null mapped to VoidCondition, so two
     * empty sides give VoidCondition.
     */
    public static Condition of(Operator operator, Condition left, Condition right)
    {
        if (Objects.requireNonNullElse(left, VoidCondition.get()) instanceof VoidCondition) {
            return Objects.requireNonNullElse(right, VoidCondition.get());
        } else if (Objects.requireNonNullElse(right, VoidCondition.get()) instanceof VoidCondition) {
            return Objects.requireNonNullElse(left, VoidCondition.get());
        }
        return new CompositeCondition(operator, left, right);
    }

    /**
     * With a matching operator the child's members are spliced in, so (A AND B) AND C becomes a
     * flat A AND B AND C. A composite with a different operator stays one nested member and
     * renders its own SQL.
     */
    private final void add(Condition condition)
    {
        if (condition instanceof CompositeCondition) {
            CompositeCondition compositeCondition = (CompositeCondition) condition;
            if (operator == compositeCondition.operator) {
                conditions.addAll(compositeCondition.conditions);
                return;
            }
        }
        conditions.add(condition);
    }

    @Override
    public String getSQL()
    {
        // The operator starts a new line so a trailing -- comment at the end of the previous
        // fragment cannot swallow it.
        String commentSaveOperatorSQL = "\n" + operator.toSQL() + " ";
        // Only non-AND joins are wrapped in parentheses, so an OR group nested in an AND keeps its
        // grouping: A, B under OR inside AND with C gives (A\nOR B)\nAND C.
        Collector<CharSequence, ?, String> collector =
                (operator == Operator.AND) ?
                        Collectors.joining(commentSaveOperatorSQL) :
                        Collectors.joining(commentSaveOperatorSQL, "(", ")");
        return conditions.stream()
                .map(QueryPart::getSQL)
                .collect(collector);
    }

    @Override
    public List<Object> getBindings()
    {
        return conditions.stream()
                .map(QueryPart::getBindings)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }
}
