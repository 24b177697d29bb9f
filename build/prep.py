#!/usr/bin/env python3
"""Build preparation, run by Maven in generate-sources (see pom.xml):
1. unpacks every AAR that the dependency plugin copied (target/aars/main, target/aars/test) and puts
   its classes.jar and libs/*.jar, unzipped, into target/classes or target/test-classes;
2. runs Debian's aapt once to make R.java for the app and for every AAR package with resources, and
   target/resources.ap_, the binary resources that Robolectric loads;
3. fills target/staged-src with links to the sources listed in build/sources.txt;
4. writes the test_config.properties with which Robolectric finds the manifest and resources."""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
res = os.path.join(root, "src/main/res")


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)


def unpack_aars():
    fresh(os.path.join(target, "aar"))
    modules, res_dirs, packages = {}, [], []
    for kind, out in (("main", "classes"), ("test", "test-classes")):
        fresh(os.path.join(target, out))
        for aar in sorted(glob.glob(os.path.join(target, "aars", kind, "*.aar"))):
            name = os.path.basename(aar)[:-4]
            dest = os.path.join(target, "aar", name)
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
            for jar in jars:
                if not os.path.exists(jar):
                    continue
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.startswith("META-INF/") and entry.endswith(".kotlin_module"):
                            if entry in modules and modules[entry] != name:
                                sys.exit(f"prep: {name} and {modules[entry]} both bring {entry}")
                            modules[entry] = name
                    z.extractall(os.path.join(target, out))
            if kind == "main" and os.path.isdir(os.path.join(dest, "res")) and os.listdir(os.path.join(dest, "res")):
                fix_resources(os.path.join(dest, "res"))
                res_dirs.append(os.path.join(dest, "res"))
                m = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read())
                if m and m.group(1) not in packages:
                    packages.append(m.group(1))
    return res_dirs, packages


known_attrs = None


def framework_attrs():
    global known_attrs
    if known_attrs is None:
        dump = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
        known_attrs = set(re.findall(r"android:attr/(\w+)", dump))
    return known_attrs


def fix_resources(res_dir):
    """Rewrites what Debian's aapt (framework API 29) rejects in AAR resources."""
    for path in glob.glob(os.path.join(res_dir, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        def known(m):
            return m.group(0) if m.group(1) in framework_attrs() else ""
        new = re.sub(r'\s+android:(\w+)="[^"]*"', known, new)
        new = re.sub(r'<attr\s+name="android:(\w+)"\s*/>',
                     lambda m: m.group(0) if m.group(1) in framework_attrs() else "", new)
        new = re.sub(r'<item\s+name="android:(\w+)"[^>]*>[^<]*</item>',
                     lambda m: m.group(0) if m.group(1) in framework_attrs() else "", new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def run_aapt(res_dirs, packages):
    out = os.path.join(target, "generated-sources", "r")
    fresh(out)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", res]
    for d in res_dirs:
        cmd += ["-S", d]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    cmd += ["-I", framework, "-J", out, "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(cmd, check=True)


def stage_sources():
    staged = os.path.join(target, "staged-src")
    fresh(staged)
    src = os.path.join(root, "src/main/java")
    for line in open(os.path.join(root, "build/sources.txt"), encoding="utf-8"):
        line = line.split("#", 1)[0].strip()
        if not line:
            continue
        matches = glob.glob(os.path.join(src, line), recursive=True)
        if not matches:
            sys.exit(f"prep: build/sources.txt names {line}, which matches no file")
        for path in matches:
            rel = os.path.relpath(path, src)
            link = os.path.join(staged, rel)
            os.makedirs(os.path.dirname(link), exist_ok=True)
            if not os.path.lexists(link):
                os.symlink(path, link)


def test_config():
    d = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\n"
                f"android_merged_resources={res}\n"
                f"android_merged_assets={os.path.join(root, 'src/main/assets')}\n"
                f"android_resource_apk={os.path.join(target, 'resources.ap_')}\n"
                f"android_custom_package={package}\n")


res_dirs, packages = unpack_aars()
# The dependency plugin copies into target/aars on every build; emptying it here keeps an AAR that
# the lock no longer names from lingering there.
shutil.rmtree(os.path.join(target, "aars"), ignore_errors=True)
run_aapt(res_dirs, packages)
stage_sources()
test_config()
