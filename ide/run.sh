#!/usr/bin/env bash
# Start: an Eclipse IDE 4.32 assembled from Maven Central (in ide/target/eclipse, reused when there) with
# this plug-in freshly built and installed; under Xvfb (:99) when there is no DISPLAY. Arguments go to Eclipse.
# Needs the Debian packages xvfb, libgtk-3-0 and fonts-dejavu-core (installed here when missing, as root).
set -e
cd "$(dirname "$0")/.."; R=$PWD; E=$R/ide/target/eclipse
mvn -B -q -DskipTests package
hdr() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | awk '/^ /{l=l substr($0,2);next}{print l;l=$0}END{print l}' \
        | sed -n "s/^$2: *\([^;]*\).*/\1/p"; }
if [ ! -f "$E/plugins/.done" ]; then
  rm -rf "$E"; mkdir -p "$E/plugins"; J=$R/ide/target/jars
  mvn -B -q -f ide/pom.xml dependency:copy-dependencies -DoutputDirectory="$J"
  mvn -B -q -f ide/pom.xml dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.0.0 -DoutputDirectory="$R/ide/target"
  wrap() { # plain jar -> bundle named as Eclipse bundles require it, every import optional
    printf 'Export-Package: *;version=%s\nImport-Package: *;resolution:=optional\n-nouses: true\n' "${4:-$3}" > "$J/wrap.bnd"
    java -jar "$R"/ide/target/biz.aQute.bnd-7.0.0.jar wrap -p "$J/wrap.bnd" -b "$2" -v "$3" -o "$E/plugins/$2_$3.jar" "$1"; }
  for j in "$J"/*.jar; do
    n=$(basename "$j" .jar); v=${n##*-}
    case "$n" in
      ant-1*) wrap "$j" org.apache.ant "$v" ;;
      ant-launcher-*) wrap "$j" org.apache.ant.launcher "$v" ;;
      junit-*) wrap "$j" org.junit "$v" ;;
      hamcrest-core-*) wrap "$j" org.hamcrest.core "$v.0" ;;
      batik-*) b=${n%-$v}; wrap "$j" "org.apache.${b/-/.}" "$v.0" ;;
      lucene-*) b=${n%-$v}; wrap "$j" "org.apache.${b/-/.}" "$v" ;;
      xml-apis-ext-*) wrap "$j" org.w3c.css.sac 1.3.4 1.3.0 ;;
      xmlgraphics-commons-*) wrap "$j" org.apache.xmlgraphics "$v.0" ;;
      commons-logging-*) wrap "$j" org.apache.commons.logging "$v" ;;
      commons-jxpath-*) wrap "$j" org.apache.commons.jxpath 1.3.0 ;;
      *) case "$(hdr "$j" Bundle-SymbolicName)" in
           ""|org.osgi.framework|org.osgi.resource|org.osgi.dto|org.osgi.service.log|org.osgi.service.resolver|org.osgi.util.tracker|org.eclipse.jdt.launching.macosx) ;;
           *) cp "$j" "$E/plugins/$(hdr "$j" Bundle-SymbolicName)_$(hdr "$j" Bundle-Version).jar" ;;
         esac ;;
    esac
  done
  touch "$E/plugins/.done"
fi
rm -f "$E"/plugins/com.obnero.jprobe.eclipse.plugin_*.jar
cp target/com.obnero.jprobe.eclipse.plugin-*.jar "$E/plugins/com.obnero.jprobe.eclipse.plugin_1.0.0.qualifier.jar"
mkdir -p "$E/configuration"; B=""
for j in "$E"/plugins/*.jar; do
  case "$(hdr "$j" Bundle-SymbolicName)" in
    org.eclipse.osgi|org.eclipse.osgi.compatibility.state) continue ;;
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) s=@2:start ;;
    org.eclipse.core.runtime) s=@start ;;
    *) s="" ;;
  esac
  B="$B,reference:file:$j$s"
done
F=$(ls "$E"/plugins/org.eclipse.osgi_*.jar); X=$(ls "$E"/plugins/org.eclipse.osgi.compatibility.state_*.jar)
cat > "$E/configuration/config.ini" <<EOT
osgi.bundles=${B#,}
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$F
osgi.framework.extensions=reference:file:$X
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.product=org.eclipse.platform.ide
eclipse.pluginCustomization=$E/configuration/plugin_customization.ini
EOT
echo "org.eclipse.ui/defaultPerspectiveId=org.eclipse.jdt.ui.JavaPerspective" > "$E/configuration/plugin_customization.ini"
if [ -z "$DISPLAY" ]; then
  command -v Xvfb >/dev/null || { apt-get update -q && apt-get install -y -q --no-install-recommends xvfb libgtk-3-0 fonts-dejavu-core; }
  Xvfb :99 -screen 0 1600x1000x24 -nolisten tcp & export DISPLAY=:99; sleep 1
fi
exec java -Dosgi.install.area="file:$E/" -cp "$F:$X" org.eclipse.core.runtime.adaptor.EclipseStarter \
  -configuration "$E/configuration" -data "$E/workspace" -consoleLog "$@"
