#!/usr/bin/env bash
# What Maven can't build, run by it at generate-sources: unpacks the AARs' classes (test-scope ones
# into target/test-classes), links all resources with Debian's aapt2 into target/grkide.apk for
# Robolectric, compiles the libraries' R classes, and builds the engine into target/jni/libgrkide.so.
set -euo pipefail
T=target
rm -rf $T/aar $T/res $T/gen && mkdir -p $T/aar $T/res $T/gen $T/classes $T/test-classes $T/jni
flats=() pkgs=()
for aar in $(tr ':' ' ' < $T/aars-all.txt); do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$T/test-classes
  tr ':' '\n' < $T/aars-main.txt | grep -qxF "$aar" && out=$T/classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  [ -d "$d/res" ] || continue
  # Debian's aapt2 predates <macro>: each @macro/NAME is replaced by its text.
  if grep -q '<macro' "$d/res/values/values.xml" 2>/dev/null; then
    D=$d perl -0777 -pi -e 'BEGIN { open F, "$ENV{D}/res/values/values.xml"; local $/; my $x = <F>; $m{$1} = $2 while $x =~ /<macro name="(\w+)">([^<]*)<\/macro>/g }
      s/\s*<macro name="\w+">[^<]*<\/macro>//g; s/\@macro\/(\w+)/$m{$1}/g' $(grep -rl 'macro' "$d/res")
  fi
  aapt2 compile --dir "$d/res" -o $T/res/$(basename "$d").flata
  flats+=(-R $T/res/$(basename "$d").flata)
  pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
done
# The checked-in R classes fix the ids of the app's resources and of recyclerview's.
perl -ne '$t = $1 if /class (\w+) /; if ($t ne "styleable" && /int (\w+) = (0x\w+);/) {
  ($n, $v) = ($1, $2); $n =~ tr/_/./ if $t eq "style"; print "com.example.grkide:$t/$n = $v\n" }' \
  src/main/java/com/example/grkide/R.java src/main/java/androidx/recyclerview/R.java > $T/ids.txt
aapt2 compile --dir src/main/res -o $T/res/app.flata
aapt2 link -o $T/grkide.apk -I $T/android-aapt.jar --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay --stable-ids $T/ids.txt "${flats[@]}" -R $T/res/app.flata \
  --java $T/gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $T/gen/com/example/grkide/R.java $T/gen/androidx/recyclerview/R.java
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
g++ -std=c++17 -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o $T/jni/libgrkide.so src/main/cpp/grkide.cpp -lpthread
