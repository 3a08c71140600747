#!/usr/bin/env python3
"""The Android part of the Maven build (run by exec-maven-plugin in generate-sources).

Maven puts no AAR on a class path, so this script does what the Android Gradle plugin would:
1. unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
   libs/*.jar go into target/classes, its res/ and manifest package go to aapt;
2. runs Debian's aapt to make R.java for the app and every library package, and the resource
   package that Robolectric loads;
3. generates a view binding class for each layout (as the Android build does);
4. writes Robolectric's com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
CLASSES = os.path.join(TARGET, "classes")
UNPACKED = os.path.join(TARGET, "aar")
R_OUT = os.path.join(TARGET, "generated-sources", "r")
VB_OUT = os.path.join(TARGET, "generated-sources", "viewbinding")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
RES = os.path.join(ROOT, "src", "main", "res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"
APP_PACKAGE = "com.briratra.cleanwallpaperapp"


def extract_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith("/") or re.match(r"META-INF/.*\.(SF|RSA|DSA|MF)$", name) or name == "module-info.class":
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with jar.open(name) as src, open(out, "wb") as dst:
                shutil.copyfileobj(src, dst)


def unpack_aars():
    """Returns the res folders and manifest packages of the AARs."""
    res_dirs, packages = [], []
    shutil.rmtree(UNPACKED, ignore_errors=True)
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        dest = os.path.join(UNPACKED, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                extract_jar(jar, CLASSES)
        package = ET.parse(os.path.join(dest, "AndroidManifest.xml")).getroot().get("package")
        if package and package != APP_PACKAGE and package not in packages:
            packages.append(package)
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            # aapt 1 can't read <id name="..."/>: write it the older way.
            for values in glob.glob(os.path.join(res, "values*", "*.xml")):
                text = open(values, encoding="utf-8").read()
                fixed = re.sub(r"<id name=", '<item type="id" name=', text)
                if fixed != text:
                    open(values, "w", encoding="utf-8").write(fixed)
            res_dirs.append(res)
    return res_dirs, packages


def run_aapt(res_dirs, packages):
    os.makedirs(R_OUT, exist_ok=True)
    os.makedirs(os.path.join(TARGET, "assets"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "-J", R_OUT, "-M", MANIFEST, "-S", RES]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "--auto-add-overlay", "-F", os.path.join(TARGET, "resources.ap_")]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)


def camel(name, upper=False):
    """item_detail -> ItemDetail (upper) / itemDetail; a name without "_" stays as written."""
    parts = [p for p in name.split("_") if p]
    text = "".join(p[:1].upper() + p[1:] for p in parts)
    if upper:
        return text
    return text[:1].lower() + text[1:] if "_" in name else name


def view_class(tag):
    if "." in tag:
        return tag
    if tag == "View":
        return "android.view.View"
    return "android.widget." + tag


def generate_bindings():
    out_dir = os.path.join(VB_OUT, *APP_PACKAGE.split("."), "databinding")
    shutil.rmtree(VB_OUT, ignore_errors=True)
    os.makedirs(out_dir)
    for layout in sorted(glob.glob(os.path.join(RES, "layout", "*.xml"))):
        name = os.path.basename(layout)[:-4]
        cls = camel(name, upper=True) + "Binding"
        root = ET.parse(layout).getroot()
        root_type = view_class(root.tag)
        fields = []
        for el in root.iter():
            vid = el.get(ANDROID_NS + "id")
            if not vid or not vid.startswith("@+id/"):
                continue
            field = camel(vid[5:])
            if field not in [f for f, _, _ in fields]:
                fields.append((field, view_class(el.tag), vid[5:]))
        lines = [
            "// Generated from res/layout/%s.xml by tools/android_build.py. Do not edit." % name,
            "package %s.databinding;" % APP_PACKAGE, "",
            "public final class %s implements androidx.viewbinding.ViewBinding {" % cls,
            "    private final %s rootView;" % root_type,
        ]
        lines += ["    public final %s %s;" % (t, f) for f, t, _ in fields]
        lines += ["", "    private %s(android.view.View root) {" % cls,
                  "        this.rootView = (%s) root;" % root_type]
        lines += ["        this.%s = (%s) root.findViewById(%s.R.id.%s);" % (f, t, APP_PACKAGE, i) for f, t, i in fields]
        lines += ["    }", "",
                  "    @Override public %s getRoot() { return rootView; }" % root_type, "",
                  "    public static %s inflate(android.view.LayoutInflater inflater) {" % cls,
                  "        return inflate(inflater, null, false);", "    }", "",
                  "    public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {" % cls,
                  "        android.view.View root = inflater.inflate(%s.R.layout.%s, parent, false);" % (APP_PACKAGE, name),
                  "        if (attachToParent) parent.addView(root);",
                  "        return bind(root);", "    }", "",
                  "    public static %s bind(android.view.View root) {" % cls,
                  "        return new %s(root);" % cls, "    }", "}", ""]
        open(os.path.join(out_dir, cls + ".java"), "w").write("\n".join(lines))


def write_test_config():
    config = os.path.join(CLASSES, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_merged_assets=%s\n" % os.path.join(TARGET, "assets"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    os.makedirs(CLASSES, exist_ok=True)
    res_dirs, packages = unpack_aars()
    run_aapt(res_dirs, packages)
    generate_bindings()
    write_test_config()
