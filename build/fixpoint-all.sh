#!/bin/bash
# Recomputes the excluded lists (see README). Global fixpoint: starts from every file of every part, drops the failing ones until javac is green,
# and rewrites every build/excluded/<part>.txt. Brings in cycles that span parts.
set -u
top=$(git rev-parse --show-toplevel); cd "$top"
T=/tmp/fpa.$(basename "$top")
mvn -B -q generate-sources >$T.gen 2>&1 || { tail -30 $T.gen; exit 1; }
mvn -B -q dependency:build-classpath -Dmdep.outputFile=$T.cp >/dev/null 2>&1
CP=$(cat $T.cp):target/classes
find src/main/java -name '*.java' | sed 's|^src/main/java/||' | sort > $T.all
# second copies that are meant to stay out
cat build/excluded/keep-out.txt 2>/dev/null | sort -u > $T.keep
cp $T.keep $T.excl
mkdir -p $T.empty
for i in $(seq 1 40); do
  sort -u $T.excl -o $T.excl
  comm -23 $T.all $T.excl | sed 's|^|src/main/java/|' > $T.inc
  find target/generated-sources/r stubs -name '*.java' >> $T.inc
  rm -rf $T.out; mkdir -p $T.out
  javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 8 -d $T.out -cp "$CP" -sourcepath $T.empty -implicit:none @$T.inc > $T.log 2>&1
  grep -oE '^(src/main/java|stubs)/[^:]+\.java' $T.log | sort -u > $T.err
  if [ ! -s $T.err ]; then grep -q 'error' $T.log && { echo "javac failed:"; head -30 $T.log; exit 1; }; break; fi
  if grep -q '^stubs/' $T.err; then echo "stubs fail:"; grep '^stubs/' $T.err; exit 1; fi
  sed -n 's|^src/main/java/||p' $T.err >> $T.excl
  echo "round $i: $(wc -l < $T.err) files fail"
done
comm -23 $T.excl $T.keep | python3 build/part.py > $T.parts
for f in build/excluded/*.txt; do p=$(basename $f .txt); [ "$p" = keep-out ] && continue; awk -v p=$p '$1==p{print $2}' $T.parts | sort -u > $f; done
awk '$1=="NONE"' $T.parts
wc -l build/excluded/*.txt | tail -1
