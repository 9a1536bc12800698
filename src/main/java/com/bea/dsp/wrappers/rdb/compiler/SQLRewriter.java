/*
 * Rewrites an SQL element tree bottom-up with one rule: each child the rule accepts is rewritten
 * first and swapped into its parent, then the rule's post-visit step runs on the parent itself.
 */
package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.sql.tree.SQLElement;

final class SQLRewriter {

	interface SQLRule {
		public boolean canVisit(SQLElement data, SQLElement parent);
		public SQLElement rewritePost(SQLElement data, SQLElement parent);
	}

	abstract static class SQLRuleBase implements SQLRule {
		public boolean canVisit(SQLElement data, SQLElement parent) {
			return true;
		}
	}

	private SQLRewriter() {}

	public static SQLElement run(SQLRule rule, SQLElement tree) {
		return runRecursively(rule, tree, null);
	}

	private static SQLElement runRecursively(SQLRule rule, SQLElement data, SQLElement parent) {
		for (SQLElement child : data.getChildren(false)) {
			// A child the rule rejects keeps its whole subtree unvisited; a null or identical
			// result leaves the child in place.
			if (rule.canVisit(child, data)) {
				SQLElement rewrittenChild = runRecursively(rule, child, data);
				if (rewrittenChild != null && rewrittenChild != child) {
					data.replaceChild(child, rewrittenChild);
				}
			}
		}
		SQLElement rewrittenData = rule.rewritePost(data, parent);
		// A null from rewritePost means no change, so the node itself is returned.
		return (rewrittenData == null) ? data : rewrittenData;
	}

}
