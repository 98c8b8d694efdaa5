#!/usr/bin/env bash
# Builds the Android app for Maven (pom.xml runs it): `main` unpacks the AARs, makes R and the resource
# package with Debian's aapt, writes BuildConfig and compiles src/main/java with the Kotlin compiler;
# `test` compiles src/test/java and writes what Surefire and Robolectric read.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
KOTLINC_CP=$(ls $T/kotlinc/*.jar | grep -v plugin- | paste -sd:)

# Replaces each .aar of a class path by its classes.jar and libs/*.jar, unpacking it once under target/aars.
jars_of() {
  local out=() entry dir
  IFS=: read -ra entries < "$1"
  for entry in "${entries[@]}"; do
    if [[ $entry == *.aar ]]; then
      dir=$T/aars/$(basename "$entry" .aar)
      if [[ ! -d $dir ]]; then
        mkdir -p "$dir" && unzip -qo "$entry" -d "$dir"
        fix_res "$dir"
      fi
      [[ -f $dir/classes.jar ]] && out+=("$PWD/$dir/classes.jar")
      for j in "$dir"/libs/*.jar; do [[ -f $j ]] && out+=("$PWD/$j"); done
    else
      out+=("$entry")
    fi
  done
  (IFS=:; echo "${out[*]}")
}

# What Debian's aapt (v1, API-29 framework) can't read in the libraries' resources, mended in the unpacked copy.
fix_res() {
  [[ -d $1/res ]] || return 0
  grep -rlE '<id name=' "$1/res" | xargs -r sed -i -E 's|<id name="([^"]+)"[[:space:]]*/>|<item name="\1" type="id"/>|g'
  grep -rl 'name="android:lStar"' "$1/res" | xargs -r sed -i \
    -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="reference\|string\|color\|dimension\|boolean\|integer\|float\|fraction"/>|' \
    -e 's|<item name="android:lStar">|<item name="android_lStar">|'
  grep -rls '@android:color/system_' "$1"/res/values-v3* | xargs -r rm -f
}

kotlinc() { # out, classpath, sources list file, extra args...
  local out=$1 cp=$2 list=$3; shift 3
  mkdir -p "$out"
  java -Xmx8g -Xss8m -cp "$KOTLINC_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -no-stdlib -no-reflect -jvm-target 17 -nowarn -module-name app \
    -Xplugin=$T/kotlinc/plugin-compose.jar -Xplugin=$T/kotlinc/plugin-serialization.jar \
    -cp "$cp" -d "$out" "$@" @"$list"
}

if [[ $1 == main ]]; then
  CP=$(jars_of $T/cp/compile.txt)
  echo "$CP" > $T/cp/compile-jars.txt
  # R for the app and for every library package, with one set of ids.
  rm -rf $T/gen && mkdir -p $T/gen/r $T/gen/java/com/example $T/r-classes
  RES=(-S src/main/res) PKGS=()
  for a in $(tr : '\n' < $T/cp/compile.txt | grep '\.aar$'); do
    d=$T/aars/$(basename "$a" .aar) m=$T/aars/$(basename "$a" .aar)/AndroidManifest.xml
    [[ -d $d/res ]] && RES+=(-S "$d/res")
    PKGS+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$m" | head -1)")
  done
  ASSETS=(); [[ -d src/main/assets ]] && ASSETS=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" -I $FRAMEWORK \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/gen/r -F $T/resources.ap_
  cat > $T/gen/java/com/example/BuildConfig.java <<EOF
package com.example;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.example";
  public static final String SUPABASE_URL = "${SUPABASE_URL}";
  public static final String SUPABASE_ANON_KEY = "${SUPABASE_ANON_KEY}";
  public static final String GATEWAY_URL = "${GATEWAY_URL}";
  public static final String SHORTS_MEDIA_URL = "${SHORTS_MEDIA_URL}";
  // PlayTube: comma-separated instance lists and the video-API hosts
  public static final String INVIDIOUS_INSTANCES = "${INVIDIOUS_INSTANCES}";
  public static final String INVIDIOUS_DIRECTORY_URL = "${INVIDIOUS_DIRECTORY_URL}";
  public static final String PIPED_INSTANCES = "${PIPED_INSTANCES}";
  public static final String YOUTUBE_API_URL = "${YOUTUBE_API_URL}";
  public static final String YOUTUBE_RSS_URL = "${YOUTUBE_RSS_URL}";
  public static final String SMTP_HOST = "${SMTP_HOST}";
  public static final String SMTP_PORT = "${SMTP_PORT}";
  public static final String SMTP_USER = "${SMTP_USER}";
  public static final String SMTP_PASSWORD = "${SMTP_PASSWORD}";
  public static final String SMTP_SSL_TRUST = "${SMTP_SSL_TRUST}";
  public static final String TV_LINK_GATEWAY_IP = "${TV_LINK_GATEWAY_IP}";
  public static final String TV_LINK_GATEWAY_URL = "${TV_LINK_GATEWAY_URL}";
  public static final String UPDATE_INFO_URL = "${UPDATE_INFO_URL}";
  public static final String CATALOGUE_API_URL = "${CATALOGUE_API_URL}";
  public static final String PAYMENT_URL = "${PAYMENT_URL}";
  public static final String CHECKOUT_URL = "${CHECKOUT_URL}";
  public static final String AI_CHAT_PRIMARY_URL = "${AI_CHAT_PRIMARY_URL}";
  public static final String AI_CHAT_BACKUP_URL = "${AI_CHAT_BACKUP_URL}";
  public static final String AI_CHAT_FALLBACK_URL = "${AI_CHAT_FALLBACK_URL}";
  public static final String API_PRIMARY_URL = "${API_PRIMARY_URL}";
  public static final String API_SECONDARY_URL = "${API_SECONDARY_URL}";
  public static final String MEDIA_ONE_URL = "${MEDIA_ONE_URL}";
  public static final String MEDIA_TWO_URL = "${MEDIA_TWO_URL}";
  public static final String IPTV_ORG_URL = "${IPTV_ORG_URL}";
  public static final String RAW_GITHUB_URL = "${RAW_GITHUB_URL}";
  public static final String ACADEMY_PRIMARY_URL = "${ACADEMY_PRIMARY_URL}";
  public static final String ACADEMY_BACKUP_URL = "${ACADEMY_BACKUP_URL}";
  // player
  public static final String MEDIA_PROXY_URL = "${MEDIA_PROXY_URL}";
  public static final String TRAILER_RESOLVER_URL = "${TRAILER_RESOLVER_URL}";
  // co-watch rooms: the HLS fallback host
  public static final String MEDIA_VAULT_URL = "${MEDIA_VAULT_URL}";
}
EOF
  find $T/gen -name '*.java' > $T/gen/java-sources.txt
  javac -nowarn -encoding UTF-8 -d $T/r-classes @$T/gen/java-sources.txt
  mkdir -p $T/classes && cp -r $T/r-classes/. $T/classes/
  # The app's Kotlin, less the files of scripts/excluded-sources.txt.
  find src/main/java stubs -name '*.kt' | sort | grep -vxF -f <(grep -v '^#' scripts/excluded-sources.txt | sed '/^$/d') > $T/gen/kt-sources.txt || true
  kotlinc $T/classes "$T/r-classes:$CP" $T/gen/kt-sources.txt
else
  CP=$(jars_of $T/cp/test.txt)
  find src/test -name '*.kt' > $T/gen/kt-test-sources.txt 2>/dev/null || true
  if [[ -s $T/gen/kt-test-sources.txt ]]; then
    kotlinc $T/test-classes "$T/classes:$CP" $T/gen/kt-test-sources.txt -Xfriend-paths=$T/classes
  fi
  # Surefire: the AARs' jars; Robolectric: the manifest (plus the activity createComposeRule launches) and resources.
  echo "aar.classpath=$(echo "$CP" | tr : '\n' | grep "/$T/aars/" | paste -sd,)" > $T/cp/surefire.properties
  mkdir -p $T/test-manifest $T/test-classes/com/android/tools
  sed 's|</application>|<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>|' \
    src/main/AndroidManifest.xml > $T/test-manifest/AndroidManifest.xml
  cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$T/test-manifest/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example
EOF
fi
