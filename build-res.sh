#!/bin/sh
# Resources for the build: unpacks the AARs Maven resolved, compiles the app's and the AARs'
# res/ with Debian's aapt, writes R classes and the file Robolectric reads the resources from.
set -e
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
# android:lStar (API 31) is unknown to the API-29 framework-res.apk: the AARs' styleables get an app attr instead
mkdir -p $T/aar-x/_lstar/res/values
echo '<resources><attr name="android_lStar" format="float"/></resources>' > $T/aar-x/_lstar/res/values/attrs.xml
RES_ARGS="-S $T/aar-x/_lstar/res"
PKGS=""
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar-x/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # the AARs' classes go on the Kotlin, javac, surefire and exec class paths
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
  # Kotlin finds top-level functions (core-ktx...) through the module files
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null; done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt2-only constructs that Debian's aapt (aapt1) rejects
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#name="android:lStar"#name="android_lStar"#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS="$RES_ARGS -S $d/res"
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && PKGS="$PKGS $p:$d/R.txt"
  fi
done
# the project's own R packages beside the manifest's
EXTRA=com.dalronia.openpasscore:com.talnobex.components.thpagent
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS $ASSETS \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $EXTRA --output-text-symbols $T
# one slim R per AAR package, from its R.txt with the merged ids
for e in $PKGS; do
  p=${e%%:*}; rtxt=${e#*:}
  case ":$EXTRA:com.telsarix.v3mobileplus:" in *":$p:"*) continue;; esac
  out=$T/generated-sources/r/$(echo "$p" | tr . /)
  [ -f "$out/R.java" ] && continue
  mkdir -p "$out"
  awk -v pkg="$p" -v rtxt="$rtxt" '
    FNR==NR { key=$2" "$3; val=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val); typ[key]=$1; v[key]=val; next }
    { want[$2" "$3]=1; types[$2]=1 }
    END {
      print "package " pkg ";"; print "public final class R {"
      for (t in types) {
        print "  public static final class " t " {"
        for (k in want) { split(k, a, " "); if (a[1]==t && (k in v)) print "    public static " (typ[k]=="int[]" ? "final int[] " : "final int ") a[2] " = " v[k] ";" }
        print "  }"
      }
      print "}"
    }' $T/R.txt "$rtxt" > "$out/R.java"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.telsarix.v3mobileplus
EOF
