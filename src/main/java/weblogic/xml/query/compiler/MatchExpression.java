/*
 * Filters its only child, the input, by a node test. The result type is refined only when the kind
 * test is the shared element() test.
 */
package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * The nodes of the input that pass the node test.
 */
public class MatchExpression extends ChildListExpression {
    private final NodeTest m_nodeTest;

    public MatchExpression(Context ctx, Expression input, NodeTest nodeTest) {
        super(ctx, MATCH, CompilerTools.newList(input));
        m_nodeTest = nodeTest;
    }

    public NodeTest getNodeTest() {
        return m_nodeTest;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        // This is an identity comparison with the ELEMENT_TEST constant. An element() kind test
        // gives element()*. Any other kind test, including a null one, gives item()*.
        return m_nodeTest.getTypeTest() == NodeTypeTest.ELEMENT_TEST
            ? XQueryType.of(XQueryType.ANYELEMENT, XQueryType.QUANT_STAR) : XQueryType.ITEM_STAR;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitMatchExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        // The input is copied, but the node test object is reused by the copy.
        return new MatchExpression(m_ctx, m_children.get(0).copy(substitution), m_nodeTest);
    }
}
