#!/bin/bash
# Recomputes the excluded lists (see README). Global fixpoint: starts from every file of every part, drops the failing ones until javac is green,
# and rewrites every build/excluded/<part>.txt. Brings in cycles that span parts.
set -u
top=$(git rev-parse --show-toplevel); cd "$top"
mvn -B -q generate-sources >/tmp/fpa.gen 2>&1 || { tail -30 /tmp/fpa.gen; exit 1; }
mvn -B -q dependency:build-classpath -Dmdep.outputFile=/tmp/fpa.cp >/dev/null 2>&1
CP=$(cat /tmp/fpa.cp):target/classes
find src/main/java -name '*.java' | sed 's|^src/main/java/||' | sort > /tmp/fpa.all
# second copies that are meant to stay out
cat build/excluded/keep-out.txt 2>/dev/null | sort -u > /tmp/fpa.keep
cp /tmp/fpa.keep /tmp/fpa.excl
mkdir -p /tmp/fpa.empty
for i in $(seq 1 40); do
  sort -u /tmp/fpa.excl -o /tmp/fpa.excl
  comm -23 /tmp/fpa.all /tmp/fpa.excl | sed 's|^|src/main/java/|' > /tmp/fpa.inc
  find target/generated-sources/r stubs -name '*.java' >> /tmp/fpa.inc
  rm -rf /tmp/fpa.out; mkdir -p /tmp/fpa.out
  javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 8 -d /tmp/fpa.out -cp "$CP" -sourcepath /tmp/fpa.empty -implicit:none @/tmp/fpa.inc > /tmp/fpa.log 2>&1
  grep -oE '^(src/main/java|stubs)/[^:]+\.java' /tmp/fpa.log | sort -u > /tmp/fpa.err
  if [ ! -s /tmp/fpa.err ]; then grep -q 'error' /tmp/fpa.log && { echo "javac failed:"; head -30 /tmp/fpa.log; exit 1; }; break; fi
  if grep -q '^stubs/' /tmp/fpa.err; then echo "stubs fail:"; grep '^stubs/' /tmp/fpa.err; exit 1; fi
  sed -n 's|^src/main/java/||p' /tmp/fpa.err >> /tmp/fpa.excl
  echo "round $i: $(wc -l < /tmp/fpa.err) files fail"
done
comm -23 /tmp/fpa.excl /tmp/fpa.keep | python3 build/part.py > /tmp/fpa.parts
for f in build/excluded/*.txt; do p=$(basename $f .txt); [ "$p" = keep-out ] && continue; awk -v p=$p '$1==p{print $2}' /tmp/fpa.parts | sort -u > $f; done
awk '$1=="NONE"' /tmp/fpa.parts
wc -l build/excluded/*.txt | tail -1
