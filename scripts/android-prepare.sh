#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: puts the AARs' classes on the class path (target/classes),
# links src/main/res with the AARs' res/ by Debian's aapt 1 against framework-res.apk, generates the R classes
# of the app, the engine and every library, makes the resources apk and Robolectric's test_config.properties,
# and builds the Opus JNI stand-in (stubs/opus) into target/native.
set -euo pipefail
FRAMEWORK=$1
T=$(mkdir -p "${2:-target}" && cd "${2:-target}" && pwd)
rm -rf $T/aar-res $T/generated-sources/r $T/r-txt $T/r-lib
mkdir -p $T/aar $T/classes $T/aar-res $T/generated-sources/r $T/r-txt $T/r-lib $T/native $T/test-classes/com/android/tools
res_args=()
for a in $T/aar-files/*.aar; do
  n=$(basename "$a" .aar) d=$T/aar/$n
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d $T/classes 2>/dev/null || true; done
  if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    cat "$d/R.txt" >> $T/r-lib/$p
  fi
  if [ -d "$d/res" ]; then
    cp -r "$d/res" $T/aar-res/$n
    res_args+=(-S $T/aar-res/$n)
  fi
done
# aapt 1 and the API 29 framework cannot read a few newer constructs: drop them.
find $T/aar-res -name '*.xml' -print0 | xargs -0 perl scripts/sanitize-res.pl
find $T/aar-res -type d \( -name 'values-v3[1-9]*' -o -name '*-v3[1-9]' \) | xargs -r rm -rf

extra=com.prisatra.aldiov2engine:com.rennotia.blueparrottsdk:jp.co.velbemex.usbcameracommon
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages $extra \
  --output-text-symbols $T/r-txt -F $T/resources.ap_

# Library R classes: the symbols of each library's R.txt with the app's values (an android:X styleable index
# that aapt 1 had to drop takes the index of the library's own attribute X).
for rt in $T/r-lib/*; do
  p=$(basename "$rt")
  out=$T/generated-sources/r/${p//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$p" 'NR==FNR { want[$2" "$3]=1; next }
    { all[$2" "$3]=$0 }
    END {
      for (k in want) {
        line=all[k]
        if (line == "") { a=k; sub(/_android_/, "_", a); if (all[a] == "") continue; split(all[a], f, " "); split(k, kk, " "); line=f[1]" "kk[1]" "kk[2]" "f[4] }
        split(line, f, " "); v=line; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
        cls[f[2]]=cls[f[2]] "    public static " (f[1]=="int[]" ? "int[] " : "int ") f[3] " = " v ";\n"
      }
      print "package " pkg ";\npublic final class R {"; for (c in cls) print "  public static final class " c " {\n" cls[c] "  }"; print "}"
    }' "$rt" $T/r-txt/R.txt > "$out"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.prisatra.aldio2
EOF

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
if [ -f stubs/opus/aldioopus.c ]; then
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/opus/aldioopus.c -lopus -o $T/native/libaldioopus.so
fi
