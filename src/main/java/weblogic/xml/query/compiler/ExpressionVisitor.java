/*
 * Declares one callback per concrete expression class, variables such as CountVariable,
 * DummyVariable and ExternalVariable included, so a pass can handle each kind without testing
 * classes. The accept methods of these classes only call the callback for their own class with
 * themselves and do not descend into children, so any walk over the children is left to the
 * visitor. A new expression class therefore needs a method here and an implementation in every
 * visitor.
 */
package weblogic.xml.query.compiler;

/**
 * Visitor over the expression tree; each expression's accept calls the method for its class.
 */
public interface ExpressionVisitor {
    void visitCastExpression(CastExpression expression);
    void visitComplexConstantExpression(ComplexConstantExpression expression);
    void visitConstantExpression(ConstantExpression expression);
    void visitConvertSimpleOperandExpression(ConvertSimpleOperandExpression expression);
    /**
     * Variables get their own callbacks, so a visitor that must see every variable reference has
     * to handle each variable kind separately rather than one shared variable case.
     */
    void visitCountVariable(CountVariable expression);
    void visitCreateIndexExpression(CreateIndexExpression expression);
    void visitDistinctByExpression(DistinctByExpression expression);
    void visitDummyVariable(DummyVariable expression);
    void visitExternalVariable(ExternalVariable expression);
    void visitFilterExpression(FilterExpression expression);
    void visitFirstOrderExpression(FirstOrderExpression expression);
    void visitFLWRExpression(FLWRExpression expression);
    void visitForLetVariable(ForLetVariable expression);
    void visitGeneralFLWGDORExpression(GeneralFLWGDORExpression expression);
    void visitGroupByExpression(GroupByExpression expression);
    void visitGroupVariable(GroupVariable expression);
    void visitIfThenElseExpression(IfThenElseExpression expression);
    void visitInstanceOfExpression(InstanceOfExpression expression);
    void visitJoinExpression(JoinExpression expression);
    void visitLetExpression(LetExpression expression);
    void visitMapExpression(MapExpression expression);
    void visitMatchExpression(MatchExpression expression);
    void visitMatchChildPathExpression(MatchChildPathExpression expression);
    void visitMultiPathExpression(MultiPathExpression expression);
    void visitNodeConstructor(NodeConstructor expression);
    void visitParameterVariable(ParameterVariable expression);
    void visitPartitionVariable(PartitionVariable expression);
    void visitPromoteTypeExpression(PromoteTypeExpression expression);
    void visitQuantifiedExpression(QuantifiedExpression expression);
    void visitQueryAssassinExpression(QueryAssassinExpression expression);
    void visitSortExpression(SortExpression expression);
    void visitTreatExpression(TreatExpression expression);
    void visitTypeMatchExpression(TypeMatchExpression expression);
    void visitTypeswitchExpression(TypeswitchExpression expression);
}
