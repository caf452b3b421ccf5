#!/usr/bin/env bash
# Unzips each AAR under $1 into its own folder and its classes (classes.jar, libs/*.jar) into $2.
# With $3 (framework-res.apk) and $4 (extra packages) it then runs aapt on the app's res and the
# AARs' res: R classes into target/generated-sources/r, the resource table into target/resources.ap_.
set -e
aars=$1 classes=$2 framework=$3 extra=$4
mkdir -p "$classes"
for aar in $(find "$aars" -name '*.aar' 2>/dev/null | sort); do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
  done
done
[ -n "$framework" ] || exit 0
# The support library's support-compat and coordinatorlayout attributes are defined again by androidx:
# their res stays out (their packages still get an R class through --extra-packages).
res=()
for dir in $(find "$aars" -mindepth 1 -type d -name res -path '*/res' | sort); do
  case "$dir" in
    */com/android/support/support-compat/*|*/com/android/support/coordinatorlayout/*) ;;
    *) [ -n "$(ls -A "$dir")" ] && res+=(-S "$dir") ;;
  esac
done
out=target/generated-sources/r
mkdir -p "$out"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -J "$out" -F target/resources.ap_
