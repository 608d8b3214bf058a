#!/bin/sh
# Packs src/main/res with aapt, every resource that the committed R.java names pinned to R.java's id.
# Usage (from the project's root, run by the pom in generate-resources): sh build/pack-resources.sh <framework-res.apk>
set -e
FW="$1"
MANIFEST=src/main/AndroidManifest.xml
RJAVA=src/main/java/com/telnorix/risk/R.java
mkdir -p target/r target/pinned-res/values
aapt package -f -M "$MANIFEST" -S src/main/res -I "$FW" -J target/r --output-text-symbols target/r
awk '
  FNR == NR {
    if ($0 ~ /public static final class /) { t = $5; next }
    if (t != "styleable" && $0 ~ /public static final int [A-Za-z0-9_]+ *= *[0-9]+;/) {
      line = $0; sub(/.*public static final int /, "", line); gsub(/[ ;]/, "", line)
      split(line, kv, "="); id[t "/" kv[1]] = kv[2]
    }
    next
  }
  $1 == "int" && $2 != "styleable" && (($2 "/" $3) in id) {
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $2, $3, id[$2 "/" $3]
    if ($2 == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", $3
  }
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  END { print "</resources>" }
' "$RJAVA" target/r/R.txt > target/pinned-res/values/public.xml
aapt package -f -M "$MANIFEST" -S src/main/res -S target/pinned-res --auto-add-overlay -A src/main/assets -I "$FW" -F target/resources.ap_
