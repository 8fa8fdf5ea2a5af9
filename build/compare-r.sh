#!/usr/bin/env bash
# Fails when a resource name that both R.java files hold has two different values.
# usage: compare-r.sh <R.java written by aapt> <committed R.java>
set -euo pipefail
pairs() {
	awk '/static final class/ { cls = $5 }
		/public static final int [A-Za-z0-9_]+ =/ { v = $NF; sub(/;$/, "", v); print cls "." $5, v }' "$1" | sort
}
clashes=$(join <(pairs "$1") <(pairs "$2") | awk '$2 != $3')
if [ -n "$clashes" ]; then
	echo "R.java values differ from the committed R.java (name aapt committed):"
	echo "$clashes"
	exit 1
fi
