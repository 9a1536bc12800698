package weblogic.xml.query.rewriting.framework;

import weblogic.xml.query.compiler.TypeChecker;

/**
 * What the rules of one optimization share: the type checker of the compilation mode and the
 * options.
 */
public class OptimizerData {
    private final TypeChecker m_typeChecker;
    private final Options m_options;

    public OptimizerData(TypeChecker typeChecker, Options options) {
        m_typeChecker = typeChecker;
        m_options = options;
    }

    public TypeChecker getTypeChecker() {
        return m_typeChecker;
    }

    public Options getOptions() {
        return m_options;
    }

    /**
     * Optimizer options.
     */
    public static class Options {
        private final boolean m_generatePlan;

        /**
         * @param generatePlan true to keep details of the plan, such as SQL generation notes
         */
        public Options(boolean generatePlan) {
            m_generatePlan = generatePlan;
        }

        public boolean getGeneratePlan() {
            return m_generatePlan;
        }
    }
}
