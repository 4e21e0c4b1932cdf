// Stand-in for the app's core service script (registered as "core-service" at start-up), served
// by stubs/server/BundleServer.java. The Weex stand-in keeps it by name; no JS runs.
service.register('core-service', {
  create: function (id, env, config) { return { instance: { nativeData: config.nativeData } } }
})
